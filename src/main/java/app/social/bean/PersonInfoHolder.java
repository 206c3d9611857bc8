package app.social.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

/** Posted on EventBus when a contact's info was reloaded; carries the new info. */
public class PersonInfoHolder {
    public final ContactPersonInfo personInfo;

    public PersonInfoHolder(ContactPersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }
}
