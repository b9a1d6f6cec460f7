package com.obderia.netservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface socketState extends IInterface
{
  public void socketDisconnect() throws RemoteException;
  public boolean sendMessage(String msg) throws RemoteException;
  public boolean sendMessagebySet(String msg, String filepath) throws RemoteException;
  public boolean isConnect() throws RemoteException;
  public boolean isRegisterd() throws RemoteException;
  public void setCIDEnable(boolean cidEnable) throws RemoteException;
  public String getCIDNumber() throws RemoteException;
  public String getCIDLine() throws RemoteException;
  public void setCIDSound(boolean bSound) throws RemoteException;
  public void setCIDVibe(boolean bVibe) throws RemoteException;
  public boolean isCIDOn() throws RemoteException;
}
