package com.zallelio.xmldata;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class  globaldata {
    public static String gUserNameString;
    public static String gPasswardString;
    /**
     * Boolean fields start null, not false, and the other int fields start 0. Unboxing a Boolean here before
     * it is assigned throws NullPointerException. gsRTimeEventNum starts at 20, the default number of
     * events shown, since LoginActivity reads the stored one only when a server is saved.
     */
    public static Boolean gAddPersonnelBoolean;
    public static int gAddPersonnelDeptid;
    public static String gAddPersonnelCardNoString;
    public static ControlListdata gSelectControlListdata;
    public static TransDevicedata gSelectDevicedataDetail;
    public static TransCarddata gSelectCarddataDetail;
    public static ArrayList<DeptmentListdata> gsDeptmentListdatas;
    public static String gsDeptidToPersonnelListString;
    public static PersonnelInfodata gSelectPersonnelInfoDetail;
    public static String gsetupStartString;
    public static String gsetupEndString;
    public static Boolean gsetupCardEventBoolean;
    public static int gsRTimeControlTimes;
    public static int gsRTimeEventTimes;
    public static int gsRTimeEventNum = 20;
    public static String gSetupNameStr;
    public static String gSetupCardNoStr;
    public static String webServerURLString;
    public static String ConnectCfg;
    public static Boolean CancelAccountFlag;
    public static Boolean gPrivacyPolicyFlagBoolean;
    public static final String NAMESPACE = "http://tempuri.org/";


    public static InputStream readXmlInputStream(String datastring)throws Exception {
        // Returns null rather than an empty stream for null or whitespace-only input, so callers
        // must check before parsing.
        if (datastring == null || datastring.trim().equals("")) {
            return null;
        }
        // Collapses one level of double escaping in a single pass, e.g. "&amp;amp;lt;" becomes
        // "&amp;lt;", while "&amp;amp;amp;" still leaves "&amp;amp;".
        datastring = datastring.replaceAll("&amp;amp;", "&amp;");
        // Encodes with the platform default charset, which is UTF-8 on Android.
        return new ByteArrayInputStream(datastring.getBytes());
    }

    //判断网络连接是否可用
    public static boolean isConn(Context context) {
        boolean bisConnFlag=false;

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager.getActiveNetworkInfo() != null) {

            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;

    }

    public static void setTranslucentStatus (Window window) {
        // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //设置Activity去除状态条满屏显示
        window.getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //将状态栏改透明
        window.setStatusBarColor(Color.TRANSPARENT);
    }

}
