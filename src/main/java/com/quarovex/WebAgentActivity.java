/*
 * Hosts one AgentWeb web view that opens the shop's start page, under a title bar whose back
 * button walks web history and whose more button opens a popup menu supplied by the server. On
 * creation it loads the page and wires the JavaScript bridge and listeners. It then sends two
 * signed POST requests: one fetches the menu items that build titlePopup, the other checks for a
 * newer app build. Menu scans and file chooser requests from the page all leave through
 * startActivityForResult and come back in onActivityResult, matched by request codes 1, 2 and 3.
 */
package com.quarovex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.quarovex.client.ACache;
import com.quarovex.client.AndroidJsInterface;
import com.quarovex.client.AndroidWebChromeClient;
import com.quarovex.client.AndroidWebViewClient;
import com.quarovex.util.MD5Utils;
import com.quarovex.util.NetWorkUtils;
import com.quarovex.util.PictureUtils;
import com.quarovex.widget.titlemenu.ActionItem;
import com.quarovex.widget.titlemenu.TitlePopup;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class WebAgentActivity extends Activity implements AndroidWebChromeClient.OpenFileChooserCallBack, EasyPermissions.PermissionCallbacks {
    private ImageView backImageView;
    private LinearLayout containerLinearLayout;
    private Context context;
    private ImageView moreImageView;
    /**
     * Stays null until the drop-down menu request returns status 1, which is why the more button
     * checks it before showing.
     */
    private TitlePopup titlePopup;
    private TextView titleTextView;
    private ArrayList<ActionItem.DataBean> mActionItems = new ArrayList<>();
    private AgentWeb mAgentWeb;

    @Override // android.app.Activity
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the anonymous listeners and HTTP callbacks below read it for
        // toasts and ACache lookups.
        this.context = getApplicationContext();
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
        setContentView(R.layout.web_activity_loading_web);
        String sid = getString(R.string.shop_id);
        // The start URL is the configured app_url followed by "/Shop/index/sid/" and the shop_id
        // string; initView must run before initAction, which reads mAgentWeb.
        initView(getString(R.string.app_url) + "/Shop/index/sid/" + sid);
        initAction();
        // Both requests are asynchronous, so the popup menu and any update prompt appear later, or
        // never if the network check fails.
        initDrop_down_menu();
        initUpdata();
    }

    private void initView(String url) {
        this.backImageView = findViewById(R.id.iv_back);
        this.titleTextView = findViewById(R.id.tv_title);
        this.containerLinearLayout = findViewById(R.id.ll_container);
        this.moreImageView = findViewById(R.id.iv_right);
        // The chrome client receives titleTextView and this activity as its file chooser callback;
        // go(url) starts loading the start page into the container.
        this.mAgentWeb = AgentWeb.with(this).setAgentWebParent(this.containerLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator().setWebChromeClient(new AndroidWebChromeClient(this.titleTextView, this)).setWebViewClient(new AndroidWebViewClient(this.context, this.mAgentWeb)).createAgentWeb().ready().go(url);
    }

    private void initAction() {
        String ua = this.mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString();
        // Appends the marker to the default user agent, with no separator, so every request from
        // this web view carries it.
        this.mAgentWeb.getAgentWebSettings().getWebSettings().setUserAgentString(ua + "quarovex_android");
        // Page JavaScript reaches AndroidJsInterface under the name wfx.
        this.mAgentWeb.getJsInterfaceHolder().addJavaObject("wfx", new AndroidJsInterface(this, this.mAgentWeb));
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // back() is true when the web view stepped back in its history; only when there is
                // nothing to go back to does the screen close.
                if (!WebAgentActivity.this.mAgentWeb.back()) {
                    WebAgentActivity.this.finish();
                }
            }
        });
        this.moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (WebAgentActivity.this.titlePopup != null) {
                    // The popup is anchored to the title bar layout.
                    WebAgentActivity.this.titlePopup.show(WebAgentActivity.this.findViewById(R.id.layout_bar));
                } else {
                    Toast.makeText(WebAgentActivity.this.context, "初始化中~~！", Toast.LENGTH_LONG).show();
                }
            }
        });
        this.mAgentWeb.getWebCreator().getWebView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override // android.view.View.OnLongClickListener
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = WebAgentActivity.this.mAgentWeb.getWebCreator().getWebView().getHitTestResult();
                // Only image hits are handled; returning false for anything else leaves the long
                // press to the web view's default handling.
                if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }
                // For image hit types getExtra holds the image URL, which PictureUtils receives
                // for saving.
                String picUrl = result.getExtra();
                Log.e("picUrl==", picUrl);
                PictureUtils.toSavePicture(WebAgentActivity.this, picUrl);
                return true;
            }
        });
    }

    private void initUpdata() {
        if (!NetWorkUtils.checkNetWork(this)) {
            Toast.makeText(this.context, "网络异常！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The current time in milliseconds, as a decimal string, is both the t parameter and
        // signing input.
        String versionTime = String.valueOf(new Date().getTime());
        String tk = "";
        // the last five digits of the timestamp are used for the signature
        String versionStr = versionTime.substring(versionTime.length() - 5, versionTime.length());
        // The signature is computed while the map holds only shop_id; afb_shop_id, tk and t are
        // added afterwards, so they are sent but not signed. For a timestamp ending in 12345,
        // versionStr is "12345".
        HashMap<String, String> map_tk = new HashMap<>();
        map_tk.put("shop_id", getString(R.string.shop_id));
        try {
            // If signing throws, tk stays empty and the request is still sent with an empty tk.
            tk = MD5Utils.getSignature(map_tk, versionTime, versionStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        map_tk.put("afb_shop_id", getString(R.string.afb_shop_id));
        map_tk.put("tk", tk);
        map_tk.put("t", versionTime);
        String url = getString(R.string.app_afb_url) + "/Api/getAppVersion";
        OkHttpUtils.post().url(url).params(map_tk).build().execute(new StringCallback() {
            @Override // com.zhy.http.okhttp.callback.Callback
            public void onError(Call call, Exception e, int id) {
                Log.e("response++e", "" + e);
            }

            @Override // com.zhy.http.okhttp.callback.Callback
            public void onResponse(String response, int id) {
                Log.e("response==", "" + response);
                if (response != null) {
                    try {
                        // Only status "1" is acted on; a body that is not JSON or lacks status
                        // throws JSONException, which is only logged.
                        if ("1".equals(new JSONObject(response).getString("status"))) {
                            AppVersionInfo ai = new Gson().fromJson(response, AppVersionInfo.class);
                            // The prompt fires only when app_code parses to an integer greater
                            // than 5: a toast, then an ACTION_VIEW intent on android_url.
                            if (Integer.parseInt(ai.getData().getApp_code()) > 5) {
                                Toast.makeText(WebAgentActivity.this.context, R.string.toast_upapp, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(ai.getData().getAndroid_url()));
                                WebAgentActivity.this.startActivity(intent);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    private void initDrop_down_menu() {
        if (!NetWorkUtils.checkNetWork(this)) {
            Toast.makeText(this.context, "网络异常！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds the same signed parameter set as initUpdata, signing shop_id alone before the
        // other fields are added.
        String versionTime = String.valueOf(new Date().getTime());
        String tk = "";
        String versionStr = versionTime.substring(versionTime.length() - 5, versionTime.length());
        HashMap<String, String> map_tk = new HashMap<>();
        map_tk.put("shop_id", getString(R.string.shop_id));
        try {
            tk = MD5Utils.getSignature(map_tk, versionTime, versionStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        map_tk.put("afb_shop_id", getString(R.string.afb_shop_id));
        map_tk.put("tk", tk);
        map_tk.put("t", versionTime);
        String url = getString(R.string.app_afb_url) + "/FreeVersion/drop_down_menu";
        OkHttpUtils.post().url(url).params(map_tk).build().execute(new StringCallback() {
            @Override // com.zhy.http.okhttp.callback.Callback
            public void onResponse(String response, int id) {
                Log.e("response==", "" + response);
                if (response != null) {
                    ActionItem actionItem;
                    try {
                        // Malformed JSON ends the callback silently, leaving titlePopup null so
                        // the more button keeps showing its toast.
                        actionItem = new Gson().fromJson(response, ActionItem.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    // Status 1 builds the popup from data, status 0 shows the server message, and
                    // any other status is ignored.
                    if (1 == actionItem.getStatus()) {
                        WebAgentActivity.this.initPopWindow(actionItem.getData());
                    } else if (actionItem.getStatus() == 0) {
                        Toast.makeText(WebAgentActivity.this.context, actionItem.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override // com.zhy.http.okhttp.callback.Callback
            public void onError(Call call, Exception e, int id) {
                Log.e("response++e", "" + e);
            }
        });
    }

    /**
     * Dispatches a popup item by its type string (share, refresh, scan or url); unknown types do
     * nothing.
     */
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
        @Override // com.quarovex.widget.titlemenu.TitlePopup.OnItemOnClickListener
        public void onItemClick(ActionItem.DataBean item, int position) {
            String type = item.getType();
            String copy_url = ACache.get(WebAgentActivity.this.context).getAsString("copy_url");
            String share_icon = item.getShare_icon();
            // The trimmed title bar text fills all three text arguments of shareTo, and the link
            // comes from the copy_url entry in ACache.
            String title = WebAgentActivity.this.titleTextView.getText().toString().trim();
            if ("share".equals(type)) {
                new AndroidJsInterface(WebAgentActivity.this.context, WebAgentActivity.this.mAgentWeb).shareTo(title, title, title, copy_url, share_icon);
            } else if ("refresh".equals(type)) {
                WebAgentActivity.this.mAgentWeb.getUrlLoader().reload();
            } else if ("scan".equals(type)) {
                // Stores "0" under code in ACache before opening CaptureActivity; the scanned
                // address returns through onActivityResult under REQUEST_CODE_ADDRESS.
                ACache.get(WebAgentActivity.this.context).put("code", "0");
                Intent intent = new Intent(WebAgentActivity.this.context, CaptureActivity.class);
                WebAgentActivity.this.startActivityForResult(intent, REQUEST_CODE_ADDRESS);
            } else if ("url".equals(type)) {
                WebAgentActivity.this.mAgentWeb.getWebCreator().getWebView().loadUrl(item.getUrl());
            }
        }
    };
    /**
     * Request code 3 for the scan screen, distinct from the file chooser codes 1 and 2.
     */
    public final int REQUEST_CODE_ADDRESS = 3;

    private void initPopWindow(List<ActionItem.DataBean> actionList) {
        // A new popup replaces any earlier one each time a successful menu response arrives.
        this.titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.titlePopup.setItemOnClickListener(this.onitemClick);
        this.titlePopup.addAction(actionList);
    }

    @Override // android.app.Activity
    protected void onPause() {
        // Pause and resume are forwarded to AgentWeb's lifecycle before the framework call.
        this.mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        this.mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        this.mAgentWeb.getWebLifeCycle().onDestroy();
        // Clearing AgentWeb's disk cache here means cached page data is not kept between launches
        // of this screen.
        AgentWebConfig.clearDiskCache(this);
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Hardware back first tries web history, the same as the title bar back button.
        if (this.mAgentWeb.back()) {
            return;
        }
        super.onBackPressed();
    }

    @Override // com.quarovex.client.AndroidWebChromeClient.OpenFileChooserCallBack
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.mUploadMsg = uploadMsg;
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "请选择相片"), FILECHOOSER_RESULTCODE);
    }

    @Override // com.quarovex.client.AndroidWebChromeClient.OpenFileChooserCallBack
    public void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // The static helper starts the chooser and returns the same callback, which is stored for
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        this.mUploadMessageForAndroid5 = openFileChooserImplForAndroid5(this, uploadMsg);
    }

    /**
     * Wraps a GET_CONTENT image request in an explicit chooser intent with a title and starts it
     * on the given activity; it keeps nothing itself, so callers must store the returned callback.
     */
    public static ValueCallback<Uri[]> openFileChooserImplForAndroid5(Activity activity, ValueCallback<Uri[]> uploadMsg) {
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("image/*");
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INTENT", i);
        chooserIntent.putExtra("android.intent.extra.TITLE", "请选择相片");
        activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        return uploadMsg;
    }

    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public ValueCallback<Uri> mUploadMsg;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        // Runs on every start, so any missing permission is asked for again each time the screen
        // becomes visible.
        requestCodeQRCodePermissions();
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissions, which calls the callbacks below and, once all are
        // granted, re-invokes the method annotated with request code 1.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing extra happens on grant or denial; a denied permission simply stays missing until the
     * next onStart.
     */
    @Override // pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override // pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @AfterPermissionGranted(1)
    private void requestCodeQRCodePermissions() {
        // Camera, storage read and settings write are requested together under request code 1, and
        // only when at least one is missing.
        String[] perms = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS"};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", 1, perms);
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan returns early, before data is read; file chooser results
        // continue even when not OK so their callbacks still get an answer.
        if (resultCode != RESULT_OK && requestCode == REQUEST_CODE_ADDRESS) {
            return;
        }
        if (requestCode == REQUEST_CODE_ADDRESS) {
            // The scan screen returns the target address in the url extra, which replaces the
            // current page.
            String url = data.getStringExtra("url");
            this.mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled pick sends null, which still completes the page's pending upload
            // request.
            this.mUploadMsg.onReceiveValue(resultCode != RESULT_OK ? null : data.getData());
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // The same rule for the array callback: null when not OK, otherwise a one-element
            // array holding the picked URI.
            this.mUploadMessageForAndroid5.onReceiveValue(resultCode != RESULT_OK ? null : new Uri[]{data.getData()});
        }
    }
}
