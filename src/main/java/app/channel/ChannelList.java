/*
 * Wraps a list of channel items in one object and keeps the list it is given as is.
 */
package app.channel;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.List;

public class ChannelList {
    public List<ChannelItem> channels;
    public ChannelList(List<ChannelItem> channels){
        this.channels=channels;
    }
}
