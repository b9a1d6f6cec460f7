/*
 * Holds the outcome of one data-channel exchange: the message type it was for, a success flag that
 * starts false, and the reply entity, which stays null until setResultEntity is called.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;

import org.apache.http.HttpEntity;

public class DataPacket {
    private boolean success;
    private DataMessageType messageType;
    private HttpEntity resultEntity;

    public DataPacket(DataMessageType aMessageType) {
        success = false;
        messageType = aMessageType;
    }

    public HttpEntity getResultEntity() {
        return resultEntity;
    }

    public DataMessageType getType() {
        return messageType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setResultEntity(HttpEntity aResultEntity) {
        resultEntity = aResultEntity;
    }

    public void setSuccess(boolean aSuccess) {
        success = aSuccess;
    }
}
