/*
 * Dispatches messages for PADActivity by msg.what and reads and writes the activity's fields
 * directly. It loads module query results into the shared AOMDataManager and rebuilds the screen,
 * refreshes panels, routes outgoing text and control packets, and shows or closes progress
 * dialogs. A failed reconnect leads either to a dialog or to the connect screen. A multi delete or
 * edit runs as up to two requests: one for the first data set list, then a follow-up for the
 * second list. activity.registered tells which request a reply (54) or a timeout (102) belongs to,
 * each request arms a 102 timeout 5000 ms ahead, and finishing a cycle sets state to Normal and
 * sends 101.
 */
package com.obderia.pad;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obderia.connection.ConnectMainActivityLand;
import com.obderia.netservice.dto.control.ControlPacket;
import com.obderia.netservice.dto.control.CtrlAomButtonDeleteMulti;
import com.obderia.netservice.dto.control.CtrlAomButtonDeleteMultiResult;
import com.obderia.netservice.dto.control.CtrlAomButtonEditMulti;
import com.obderia.netservice.dto.control.CtrlAomButtonEditMultiResult;
import com.obderia.netservice.dto.data.DataAomModuleQueryResult;
import com.obderia.netservice.dto.xml.AOMResult;
import com.obderia.pad.custom.AOMPanel;
import com.obderia.aom.define.AOMState;
import com.obderia.pad.dto.AOMDataSet;
import com.obderia.pad.dto.AOMDevice;
import com.obderia.pad.util.AOMDataManager;
import com.obderia.wecontacts.R;

import java.util.ArrayList;

class AOMMessageHandler extends Handler {

  /**
   * Handler() with no Looper argument binds to the Looper of the thread that builds it, so the
   * dialog and view calls below need this handler to be built on the UI thread.
   */
  final PADActivity activity;

  AOMMessageHandler(PADActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    // 10: AOM module query result
    if (msg.what == 10) {
      // For code 10, msg.obj must be a DataAomModuleQueryResult; any other type throws
      // ClassCastException here.
      DataAomModuleQueryResult result = (DataAomModuleQueryResult) msg.obj;
      AOMResult aomResult = result.getAOMResult();

      // The singleton is updated first, so the names and the device list read next come from this
      // result and not from an earlier one.
      activity.dataManager = AOMDataManager.getInstance();
      activity.dataManager.updateAOMResult(aomResult);

      activity.deviceNamesByIndex = activity.dataManager.getDeviceNames();
      activity.devices = activity.dataManager.getAOMDeviceList();
      // Cleared so that setup starts with no secondary device left over from a previous result.
      activity.secondaryDevice = null;

      activity.setup(aomResult);
      // Code 101 closes the progress dialog and drops any pending 102 timeout.
      activity.uiHandler.sendEmptyMessage(101);
      
      if( !activity.upgradeRequired ){
        activity.checkUpgrade();
      }
    } else if (msg.what == 50) {
      // arg1 picks which panels to refresh; values other than 52 and 53 do nothing.
      if (msg.arg1 == 52) {
        activity.refreshPanels();
      } else if (msg.arg1 == 53) {
        activity.refreshDefaultPanels();
      }
    } else if (msg.what == 100) {
      // 100/101: show and hide the progress dialog, 102 fires on timeout
      activity.uiHandler.sendEmptyMessageDelayed(102, 5000);
      activity.progressDialog.show();
    } else if (msg.what == 101) {
      // The pending timeout is removed before the dialog closes, so a 102 cannot fire for a
      // request that has already finished.
      activity.uiHandler.removeMessages(102);
      activity.progressDialog.cancel();
      activity.progressDialog.dismiss();
    } else if (msg.what == 102) {
      // On timeout of the first request the follow-up for the second list is still sent. On
      // timeout of the follow-up, registered is reset for the next cycle. An edit that times out
      // gets its values back and, at the end of its cycle, leaves Edit as a cancel does.
      if (activity.state == AOMState.Delete) {
        // false means the timeout belongs to the first request.
        if (activity.registered == false) {
          Toast.makeText(activity, R.string.multi_delete_fail, Toast.LENGTH_SHORT).show();
          if (AOMDataManager.getSecondDeleteDataSetList().size() > 0) {
            // Set before sending, so the follow-up's reply or timeout lands in the registered
            // branch.
            activity.registered = true;
            ArrayList<AOMDataSet> dataSetList = AOMDataManager.getSecondDeleteDataSetList();
            CtrlAomButtonDeleteMulti control = new CtrlAomButtonDeleteMulti();
            control.updateFromPad(dataSetList);
            activity.sendXmlMessage(control.getXMLMessage());

            // Removing and then re-arming keeps a single timeout pending; a follow-up sent at time
            // t times out at t+5000 ms.
            activity.uiHandler.removeMessages(102);
            activity.uiHandler.sendEmptyMessageDelayed(102, 5000);
          } else {
            activity.uiHandler.sendEmptyMessage(101);
          }
        } else {
          // The follow-up timed out, so the flag is reset and the dialog closed; state is left as
          // Delete.
          activity.registered = false;
          Toast.makeText(activity, R.string.multi_delete_fail, Toast.LENGTH_SHORT).show();
          activity.uiHandler.sendEmptyMessage(101);
        }

      } else if (activity.state == AOMState.Edit) {
        if (activity.registered == false) {
          Toast.makeText(activity, R.string.multi_edit_fail, Toast.LENGTH_SHORT).show();
          // The first-list edits are reverted and the list is cleared before the follow-up, so
          // neither is reused later.
          for (AOMDataSet dataSet : AOMDataManager.getEditDataSetList()) {
            dataSet.restore();
          }
          AOMDataManager.clearEditDataSet();
          if (AOMDataManager.getSecondEditDataSetList().size() > 0) {
            activity.registered = true;
            ArrayList<AOMDataSet> dataSetList = AOMDataManager.getSecondEditDataSetList();
            CtrlAomButtonEditMulti control = new CtrlAomButtonEditMulti();
            control.updateFromPad(dataSetList);
            activity.sendXmlMessage(control.getXMLMessage(activity.dataManager.getCharset()), activity.dataManager.getCharset());

            activity.uiHandler.removeMessages(102);
            activity.uiHandler.sendEmptyMessageDelayed(102, 5000);
          } else {
            activity.onExtendPopupButtonClick(true);
            activity.uiHandler.sendEmptyMessage(101);
          }
        } else {
          activity.registered = false;
          Toast.makeText(activity, R.string.multi_edit_fail, Toast.LENGTH_SHORT).show();
          activity.onExtendPopupButtonClick(true);
          activity.uiHandler.sendEmptyMessage(101);
        }
      } else {
        // In Normal state a timeout only closes the dialog.
        activity.uiHandler.sendEmptyMessage(101);
      }
    } else if (msg.what == 200) {
    	// Sends the string form of obj with no charset argument.
    	activity.sendMessage(msg.obj.toString());
    } else if(msg.what == 201){
    	// obj is "<charset>__CHAR__<message>"
    	String[] sArray = msg.obj.toString().split("__CHAR__");
    	// Example: "UTF-8__CHAR__body" sends body with charset UTF-8. An obj without the separator
    	// gives a one-element array and throws here, and a message that itself holds __CHAR__ is
    	// cut off at that point.
    	activity.sendMessage(sArray[1], sArray[0]);
    } else if (msg.what == 51) {
      ControlPacket controlPacket = (ControlPacket) msg.obj;
      // Packets that arrive while no primary device is set are dropped.
      if (activity.primaryDevice != null) {
        // 메인으로 들어오는 패킷만 처리
        String panelKey = activity.getDeviceKey();
        // A key that contains the index-0 device name is reduced to that name, so its packets go
        // to that device's panel list; other keys are used as they are.
        if( panelKey.contains(activity.deviceNamesByIndex.get(0)) ){
          panelKey = activity.deviceNamesByIndex.get(0);
        }
        // get returns null for a key with no panels, and the loop then throws
        // NullPointerException.
        ArrayList<AOMPanel> panelList = activity.panelsByName.get(panelKey);
        for (AOMPanel panel : panelList) {
          panel.updateControlPacket(controlPacket);
        }
      }
    } else if (msg.what == 104) {
      // 104/105: reconnection progress, 106 fires on timeout
      activity.uiHandler.sendEmptyMessageDelayed(106, 5000);
      activity.progressDialog.show();
    } else if (msg.what == 105) {
      activity.uiHandler.removeMessages(106);
      activity.progressDialog.cancel();
      activity.progressDialog.dismiss();
    } else if (msg.what == 106) {
      // The reconnect timed out: the dialog closes, and 103 chooses between the fail dialog and
      // the connect screen.
      activity.progressDialog.cancel();
      activity.progressDialog.dismiss();

      activity.uiHandler.sendEmptyMessage(103);
    } else if (msg.what == 103) {
      if (activity.reconnectionEnabled) {
        // Removes any pending 106, so the timeout path does not run again over the dialog.
        activity.uiHandler.removeMessages(106);
        activity.showRegisterFailDialog();
      } else {
        Intent intent = new Intent(activity, ConnectMainActivityLand.class);
        // CLEAR_TOP removes the activities above an existing ConnectMainActivityLand in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    } else if (msg.what == 54) {
      // 54: reply to a multi edit/delete request
      String xmlMessage = (String) msg.obj;

      // Only Delete and Edit act on a reply; in Normal the reply is dropped without being parsed.
      switch (activity.state) {
      case Normal:
        break;
      case Delete:
        CtrlAomButtonDeleteMultiResult reply = CtrlAomButtonDeleteMultiResult.parse(xmlMessage);
        // false means this is the reply to the first request, which covers the first list.
        if (activity.registered == false) {
          if (reply.isSuccess()) {
            for (AOMDataSet dataSet : AOMDataManager.getDeleteDataSetList()) {
              dataSet.initialize();
            }

            // The device name comes from the reply's dev index; an index outside
            // deviceNamesByIndex throws.
            Toast.makeText(activity, activity.getString(R.string.multi_delete_success, activity.deviceNamesByIndex.get(reply.getDevIndex())),
                Toast.LENGTH_SHORT).show();
            if (AOMDataManager.getSecondDeleteDataSetList().size() > 0) { // 보조 구성장치를 가지고 있는
                                                                          // 메인의 경우
              ArrayList<AOMPanel> panelList = activity.panelsByName.get(activity.getPrimaryName());
              // The primary panels are refreshed now, because the cycle goes on with the follow-up
              // before the full refresh at its end.
              for (AOMPanel panel : panelList) {
                panel.notifyDataSetChangedMainDevice();
              }
            }
          } else {
            Toast.makeText(activity, activity.getString(R.string.multi_delete_failure, activity.deviceNamesByIndex.get(reply.getDevIndex())),
                Toast.LENGTH_SHORT).show();
          }

          // The follow-up is sent whether the first reply succeeded or failed.
          if (AOMDataManager.getSecondDeleteDataSetList().size() > 0) {
            activity.registered = true;
            ArrayList<AOMDataSet> dataSetList = AOMDataManager.getSecondDeleteDataSetList();
            CtrlAomButtonDeleteMulti control = new CtrlAomButtonDeleteMulti();
            control.updateFromPad(dataSetList);
            activity.sendXmlMessage(control.getXMLMessage());
            activity.uiHandler.removeMessages(102);
            activity.uiHandler.sendEmptyMessageDelayed(102, 5000);
          } else {
            // With no follow-up, the action bar controls come back, each primary panel returns to
            // Normal, and 101 closes the dialog.
            activity.actionBar.setTitlePopupEnable(true);
            activity.actionBar.setExtendButton(true);

            activity.state = AOMState.Normal;
            ArrayList<AOMPanel> panelList = activity.panelsByName.get(activity.getPrimaryName());
            for (AOMPanel panel : panelList) {
              panel.setAOMState(activity.state);
              panel.notifyDataSetChanged();
            }

            activity.uiHandler.sendEmptyMessage(101);
          }
        } else {
          // The reply to the follow-up ends the cycle, so the flag is reset for the next one.
          activity.registered = false;

          if (reply.isSuccess()) {
            for (AOMDataSet tempDataSet : AOMDataManager.getSecondDeleteDataSetList()) {
              tempDataSet.initialize();
            }

            Toast.makeText(activity, activity.getString(R.string.multi_delete_success, activity.deviceNamesByIndex.get(reply.getDevIndex())),
                Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(activity, activity.getString(R.string.multi_delete_failure, activity.deviceNamesByIndex.get(reply.getDevIndex())),
                Toast.LENGTH_SHORT).show();
          }

          activity.actionBar.setTitlePopupEnable(true);
          activity.actionBar.setExtendButton(true);

          activity.state = AOMState.Normal;
          ArrayList<AOMPanel> panelList = activity.panelsByName.get(activity.getPrimaryName());
          for (AOMPanel panel : panelList) {
            panel.setAOMState(activity.state);
            panel.notifyDataSetChanged();
          }

          activity.uiHandler.sendEmptyMessage(101);
        }
        break;
      case Edit:
        // Edit mirrors Delete, but on success each data set is saved and on failure it is restored
        // to its earlier values.
        CtrlAomButtonEditMultiResult replyEdit = CtrlAomButtonEditMultiResult.parse(xmlMessage);
        if (activity.registered == false) {
          if (replyEdit.isSuccess()) {
            for (AOMDataSet dataSet : AOMDataManager.getEditDataSetList()) {
              dataSet.save();
            }

            Toast.makeText(activity, activity.getString(R.string.multi_edit_success, activity.deviceNamesByIndex.get(replyEdit.getDevIndex())),
                Toast.LENGTH_SHORT).show();
            if (AOMDataManager.getSecondEditDataSetList().size() > 0) {
              ArrayList<AOMPanel> panelList = activity.panelsByName.get(activity.getPrimaryName());
              for (AOMPanel panel : panelList) {
                panel.notifyDataSetChangedMainDevice();
              }
            }
          } else {
            for (AOMDataSet dataSet : AOMDataManager.getEditDataSetList()) {
              dataSet.restore();
            }

            Toast.makeText(activity, activity.getString(R.string.multi_edit_failure, activity.deviceNamesByIndex.get(replyEdit.getDevIndex())),
                Toast.LENGTH_SHORT).show();
          }
          // The first list is cleared after either outcome; the second list stays until the
          // follow-up reply is handled.
          AOMDataManager.clearEditDataSet();

          if (AOMDataManager.getSecondEditDataSetList().size() > 0) {
            activity.registered = true;
            ArrayList<AOMDataSet> dataSetList = AOMDataManager.getSecondEditDataSetList();
            CtrlAomButtonEditMulti control = new CtrlAomButtonEditMulti();
            control.updateFromPad(dataSetList);
            activity.sendXmlMessage(control.getXMLMessage(activity.dataManager.getCharset()), activity.dataManager.getCharset());

            activity.uiHandler.removeMessages(102);
            activity.uiHandler.sendEmptyMessageDelayed(102, 5000);
          } else {
            activity.actionBar.setTitlePopupEnable(true);
            activity.actionBar.setExtendButton(true);

            activity.state = AOMState.Normal;
            ArrayList<AOMPanel> panelList = activity.panelsByName.get(activity.getPrimaryName());
            for (AOMPanel panel : panelList) {
              panel.setAOMState(activity.state);
              panel.notifyDataSetChanged();
            }

            activity.uiHandler.sendEmptyMessage(101);
          }
        } else {
          activity.registered = false;

          if (replyEdit.isSuccess()) {
            for (AOMDataSet tempDataSet : AOMDataManager.getSecondEditDataSetList()) {
              tempDataSet.save();
            }

            Toast.makeText(activity, activity.getString(R.string.multi_edit_success, activity.deviceNamesByIndex.get(replyEdit.getDevIndex())),
                Toast.LENGTH_SHORT).show();
          } else {
            for (AOMDataSet tempDataSet : AOMDataManager.getSecondEditDataSetList()) {
              tempDataSet.restore();
            }

            Toast.makeText(activity, activity.getString(R.string.multi_edit_failure, activity.deviceNamesByIndex.get(replyEdit.getDevIndex())),
                Toast.LENGTH_SHORT).show();
          }

          activity.actionBar.setTitlePopupEnable(true);
          activity.actionBar.setExtendButton(true);

          // The second edit list is cleared only once the follow-up reply has been handled.
          AOMDataManager.clearSecondEditDataSet();
          activity.state = AOMState.Normal;
          ArrayList<AOMPanel> panelList = activity.panelsByName.get(activity.getPrimaryName());
          for (AOMPanel panel : panelList) {
            panel.setAOMState(activity.state);
            panel.notifyDataSetChanged();
          }

          activity.uiHandler.sendEmptyMessage(101);
        }
        break;
      }
    } else if (msg.what == 107) {
      // Pushes the activity's current displayName into the action bar.
      activity.actionBar.setDisplayName(activity.displayName);
    }
    // Runs for every code, including codes that no branch matches; the base Handler method does
    // nothing.
    super.handleMessage(msg);
  }
}
