package app.social.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/** Posted on EventBus when a batch of users has been loaded into the local store. */
public class PersonInfoListHolder {
    public final List<ContactPersonInfo> persons;

    public PersonInfoListHolder(List<ContactPersonInfo> persons) {
        this.persons = persons;
    }
}
