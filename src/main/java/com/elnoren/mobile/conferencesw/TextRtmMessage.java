/*
 * RtmMessage subclass whose only state is the text field behind getText and setText; raw-data
 * setters discard their input, getRawMessage returns an empty array, and type, offline flag and
 * server timestamp are fixed at 1, false and 0.
 */
package com.elnoren.mobile.conferencesw;

import io.agora.rtm.RtmMessage;

public class TextRtmMessage extends RtmMessage {
    public String text;

    @Override
    public void setRawMessage(byte[] data){
        
    }

    @Override
    public void setRawMessage(byte[] data,String fileName){

    }

    @Override
    public byte[] getRawMessage(){
        return new byte[0];
    }

    @Override
    public int getMessageType(){
        return 1;
    }


    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isOfflineMessage(){
        return false;
    }


    @Override
    public long getServerReceivedTs(){
        return 0;
    }

}
