/*
 * Lets the user pick the shortcut door. onCreate shows an empty list and starts a worker thread
 * that calls GetControllerDots with -1 for line, controller and dot, then posts the reply string
 * back to the main thread. showDoors parses that string and keeps only dots of type "1", so mDoors
 * and the adapter grow together. A tap stores the door's line, controller and lock ids in the
 * aSECUSYS_UserData preferences, toasts the door name and closes the screen.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.ControlDotListdata;
import com.zallelio.xmldata.globaldata;

import org.ksoap2.serialization.SoapObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the doors of every controller; the tapped one becomes the shortcut door that
 * TelOpenDoorActivity's bt_ShortcutOpenDoor opens (ShortcutLineID, ShortcutDPUID, ShortcutDotID).
 */
public class ShortcutDoorControllerActivity extends Activity {

    /**
     * Kept in step with mDoorAdapter: list position n is mDoors.get(n), which the click handler
     * relies on. Both are changed only on the main thread, in showDoors.
     */
    private final ArrayList<ControlDotListdata> mDoors = new ArrayList<>();
    private ArrayAdapter<String> mDoorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView doorListView = new ListView(this);
        mDoorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        doorListView.setAdapter(mDoorAdapter);
        doorListView.setOnItemClickListener((parent, view, position, id) -> {
            ControlDotListdata door = mDoors.get(position);
            SharedPreferences.Editor editor = getSharedPreferences("aSECUSYS_UserData", MODE_PRIVATE).edit();
            editor.putString("ShortcutLineID", door.getLineidString());
            editor.putString("ShortcutDPUID", door.getdPUIDString());
            editor.putString("ShortcutDotID", door.getLockID());
            // commit writes synchronously, so the three ids are stored before the screen finishes
            // and the caller resumes.
            editor.commit();
            Toast.makeText(this, door.getDotNameString(), Toast.LENGTH_SHORT).show();
            finish();
        });
        setContentView(doorListView);
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String result = queryDoors();
            handler.post(() -> showDoors(result));
        }).start();
    }

    private String queryDoors() {
        try {
            // ValidCode is the MD5 hex of this timestamp string followed by the stored password,
            // and the same timestamp string is sent as TimeStamp.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String[] keys = {"AppKey", "TimeStamp", "LineID", "DpuID", "DotID", "ValidCode"};
            Object[] values = {globaldata.gUserNameString, timeStamp, "-1", "-1", "-1",
                    MD5util.getStringMD5String(timeStamp + globaldata.gPasswardString)};
            // Any failure here, whether network, SOAP or the cast, returns null. showDoors then
            // fails on the null and shows the connection-failed toast.
            return ((SoapObject) new WebserviceUtiler(globaldata.NAMESPACE, "GetControllerDots",
                    globaldata.webServerURLString, keys, values).getWebServicesReturner().bodyIn).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showDoors(String result) {
        try {
            for (ControlDotListdata dot : OpenDoorDotActivity.SAXXmlService.getControlDotListInfos(
                    result.substring(result.indexOf("=") + 1, result.lastIndexOf(";")))) {
                if ("1".equals(dot.getDotTypeString())) {
                    mDoors.add(dot);
                    mDoorAdapter.add(dot.getdPUNameString() + "  " + dot.getDotNameString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.gsConnectFailed), Toast.LENGTH_SHORT).show();
        }
    }
}
