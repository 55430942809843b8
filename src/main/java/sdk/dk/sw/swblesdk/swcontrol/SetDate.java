/*
 * Bridges a Bluetooth reading pen's SDK (KwInterface) to an HTTP backend, as a process-wide
 * singleton. Construction starts the pen if Bluetooth is on, then runs a background loop that asks
 * the handler to rescan until a GATT connection is reported or unregisterkw stops it. On
 * connection, onGattStatus reads the pen's MAC and name, reports them to the SWCallBack and
 * registers the pen through addAccount, whose answer sets isRegister. While registered, each code
 * from onOid is looked up with getJsonByCode, which uploads a Base64 JSON reading record and sends
 * a summary JSON to the callback.
 */
package sdk.dk.sw.swblesdk.swcontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvabex.ddb.sdk.KwCallback;
import com.obvabex.ddb.sdk.KwInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.dk.sw.swblesdk.bean.PostDataStatistic;
import sdk.dk.sw.swblesdk.bean.PostDateList;
import sdk.dk.sw.swblesdk.bean.ProgramBean;
import sdk.dk.sw.swblesdk.bean.TestDataBean;
import sdk.dk.sw.swblesdk.net.ApiClient;
import sdk.dk.sw.swblesdk.net.OkHttpBaseCallback;
import sdk.dk.sw.swblesdk.net.OkHttpHelper;
import sdk.dk.sw.swblesdk.swsdk.SWCallBack;

/**
 * Implements KwCallback so that, once initData registers it, pen events reach onGattStatus, onOid,
 * onVersion and onBattery.
 */
public class SetDate implements KwCallback {
    /**
     * Cleared by unregisterkw, so the next getInstance call builds a new object with a fresh SDK
     * setup and scan loop.
     */
    private static SetDate instance;
    private final Context context;
    private KwInterface mKwInterface;
    /**
     * isConnect is written from onGattStatus and read by the pool thread's loop; closeScan is
     * written by unregisterkw. Both are volatile so the loop sees the change.
     */
    private volatile boolean isConnect = false;
    private volatile boolean closeScan = false;
    /**
     * Set from every successful addAccount response; onOid only forwards and looks up codes while
     * this is true.
     */
    private boolean isRegister = false;
    /**
     * Time in milliseconds of the last code accepted by onOid, used for its 200 ms repeat filter.
     */
    private long mExitTime = 0;
    /**
     * Counts registration answers since the last true one. It is incremented before the check, so
     * with three false answers the counts are 1, 2, 3 and only the third (3 > 2) sends the failure
     * message.
     */
    private int verifying_times = 0;
    /**
     * Filled in onGattStatus, and only when a callback is set. Until then it is null in
     * addAccount, the upload record and the callback JSON.
     */
    private String penmac;
    private String penname;

    ExecutorService cachedThreadPool;
    private static final int CONNECT = 1;
    /**
     * Built without an explicit Looper, so it is bound to the looper of the thread that runs the
     * constructor. Scandivice therefore runs there, not on the pool thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONNECT) {
                Scandivice();
            }
        }
    };

    /**
     * Null until initCallBack. While null, onGattStatus only logs, and the registration and lookup
     * messages are dropped.
     */
    private SWCallBack swCallBack = null;

    /**
     * initData runs before Connect, so the loop's first tick, 500 ms later, normally finds
     * mKwInterface already set.
     */
    private SetDate(Context context) {
        this.context = context;
        initData(context);
        Connect();
    }

    /**
     * Each pass sleeps 500 ms, posts CONNECT and sleeps 6000 ms, so a scan is requested about
     * every 6.5 s until isConnect or closeScan becomes true.
     */
    private void Connect() {
        // 创建“可缓存的线程池”
        cachedThreadPool = Executors.newCachedThreadPool();
        // 给“可缓存的线程池”设置任务
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (!isConnect) {
                    if (closeScan) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                        Message message = new Message();
                        message.what = CONNECT;
                        message.obj = "GATT连接";
                        handler.sendMessage(message);
                        Log.d("SWSDK", "run: GATT连接");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during the short sleep skips both the scan request and the
                        // long sleep, and goes straight back to the flag checks.
                        continue;
                    }
                    try {
                        // An interrupt here is ignored; the loop simply re-checks isConnect and
                        // closeScan. This is what lets shutdownNow end a thread that is sleeping.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
    }

    /**
     * 上传数据学生读过的书
     */

    private void PostDate(List<PostDateList> postdatelist, String logintime) {
        // Wraps the records in one PostDataStatistic with empty address and phone and supplier
        // type 1, then serialises, encodes and posts it.
        ArrayList<PostDataStatistic.PostProgram> programlist = new ArrayList<>();
        PostDataStatistic PostDataStatistic = new PostDataStatistic();
        PostDataStatistic.setAdress("");
        PostDataStatistic.setLogintime(logintime);
        PostDataStatistic.setPenmac(penmac);
        PostDataStatistic.setPhonenum("");
        PostDataStatistic.setSuppliertype(1);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // serializeNulls writes null fields as JSON null instead of omitting them, so the payload
        // always carries every key.
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        if (postdatelist.size() > 0){
            for (int i=0 ; i<postdatelist.size() ; i++) {
                PostDataStatistic.PostProgram program = new PostDataStatistic.PostProgram();
                program.setClicktime(postdatelist.get(i).getClicktime());
                program.setBookorder(postdatelist.get(i).getBookorder());
                program.setChapter(postdatelist.get(i).getChapter());
                program.setClasshour(postdatelist.get(i).getClasshour());
                program.setCodenumber(postdatelist.get(i).getCodenumber());
                program.setId(postdatelist.get(i).getId());
                program.setName(postdatelist.get(i).getName());
                program.setNumber(postdatelist.get(i).getNumber());
                program.setPagenumber(postdatelist.get(i).getPagenumber());
                program.setQuestiontype(postdatelist.get(i).getQuestiontype());
                program.setSubjectorder(postdatelist.get(i).getSubjectorder());
                program.setSubtitle(postdatelist.get(i).getSubtitle());
                program.setSubtitlenumber(postdatelist.get(i).getSubtitlenumber());
                program.setType(postdatelist.get(i).getType());
                program.setYearpublication(postdatelist.get(i).getYearpublication());
                programlist.add(program);
            }
            PostDataStatistic.setProgramlist(programlist);
        }else {    //postdatelist.size <= 0 时
            PostDataStatistic.PostProgram program = new PostDataStatistic.PostProgram();
            program.setClicktime(logintime);
            program.setBookorder("");
            program.setChapter("");
            program.setClasshour("");
            program.setCodenumber("");
            program.setId(0);
            program.setName("");
            program.setNumber("");
            program.setPagenumber("");
            program.setQuestiontype("");
            program.setSubjectorder("");
            program.setSubtitle("");
            program.setSubtitlenumber("");
            program.setType(0);
            program.setYearpublication("");
            programlist.add(program);

            PostDataStatistic.setProgramlist(programlist);
        }
        String json = gson.toJson(PostDataStatistic);
        // The JSON is sent Base64-encoded as the form field "content" by the single-argument
        // PostDate overload.
        String base64String = encryptBASE64(json);
        Log.d("SWSDK", "json字符串：   " + json);
        Log.d("SWSDK", "json加密字符串：   " + base64String);
        PostDate(base64String);
    }

    /**
     * Called on the handler's thread for each CONNECT message. If Bluetooth was off when the
     * object was built, mKwInterface is still null and initData is retried, which itself starts a
     * scan.
     */
    private void Scandivice() {
        if (closeScan) {
            return;
        }
        if (mKwInterface != null) {
            mKwInterface.startScan();
        } else {
            initData(context);
        }
    }

    public static String encryptBASE64(String key) {
        // getBytes uses the platform default charset. NO_WRAP keeps the output on one line with no
        // trailing newline.
        byte[] keybyte = key.getBytes();
        return Base64.encodeToString(keybyte, Base64.NO_WRAP);
    }

    /**
     * Lazy singleton guarded by the class lock. Only the first caller's context is kept; later
     * arguments are ignored until unregisterkw clears the instance.
     */
    public static synchronized SetDate getInstance(Context context) {
        if (instance == null) {
            instance = new SetDate(context);
        }
        return instance;
    }
    /**
     * 查找点读笔源节目内容，获取节目信息
     *
     * @param code
     * @param keyType
     */
    private void getJsonByCode(final String code, final int keyType) {
        // Asks the backend for the program bound to the pen code. The request and its callbacks
        // are handled by OkHttpHelper.
        String url = ApiClient.getProgramDate(code);
        OkHttpHelper.getInstance(context).get(url, new OkHttpBaseCallback<ProgramBean>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Log.d("SWSDK", "点题笔数据请求失败 ");
            }

            @Override
            public void onSuccess(Response response, ProgramBean programBean) {
                Log.d("SWSDK", "点题笔数据请求成功");
                // Only the first program in the returned list is used. Any further entries are
                // ignored.
                if (programBean.getObject().getList().size() > 0) {
                    //上传数据
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                    List<PostDateList> poslist = new ArrayList<>();
                    poslist.clear();
                    PostDateList postlist = new PostDateList();

                    postlist.setId(programBean.getObject().getList().get(0).getId());
                    postlist.setBookorder(programBean.getObject().getList().get(0).getBookorder());
                    postlist.setChapter(programBean.getObject().getList().get(0).getChapter());
                    postlist.setClasshour(programBean.getObject().getList().get(0).getClasshour());
                    postlist.setCodenumber(programBean.getObject().getList().get(0).getCodenumber());
                    postlist.setName(programBean.getObject().getList().get(0).getName());
                    postlist.setPagenumber(programBean.getObject().getList().get(0).getPagenumber());
                    postlist.setQuestiontype(programBean.getObject().getList().get(0).getQuestiontype());
                    postlist.setSubjectorder(programBean.getObject().getList().get(0).getSubjectorder());
                    postlist.setNumber(programBean.getObject().getList().get(0).getNumber());
                    postlist.setSubtitle(programBean.getObject().getList().get(0).getSubtitle());
                    postlist.setSubtitlenumber(programBean.getObject().getList().get(0).getSubtitlenumber());
                    // The type comes from the pen's keyType, not from the server record.
                    postlist.setType(keyType);
                    postlist.setYearpublication(programBean.getObject().getList().get(0).getYearpublication());
                    postlist.setClicktime(dateStr);

                    poslist.add(postlist);
                    // The same timestamp is used both as the record's click time and as the
                    // upload's login time.
                    PostDate(poslist, dateStr);

                    Log.d("SWSDK", "getJsonByCode: " + code + "  type:  " + keyType);
                    // Summary for the app: the pen code, key type and MAC, plus book order, name,
                    // subject order and publication year from the first program.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("code", code);
                        object.put("type", keyType);
                        object.put("mac", penmac);
                        object.put("bookOrder", programBean.getObject().getList().get(0).getBookorder());
                        object.put("bookName", programBean.getObject().getList().get(0).getName());
                        object.put("subjectOrder", programBean.getObject().getList().get(0).getSubjectorder());
                        object.put("yearPublication", programBean.getObject().getList().get(0).getYearpublication());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String result = String.valueOf(object);
                    Log.d("SWSDK", result);
                    // swCallBack is checked here because unregisterkw may clear it while the
                    // request is in flight.
                    if (swCallBack != null) {
                        swCallBack.onMsg(result);
                    }

                } else {
                    // When no program is bound to the code, nothing is uploaded and the callback
                    // receives a JSON object with only a "msg" field.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("msg", "节目未部署");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String result = String.valueOf(object);
                    Log.d("SWSDK", result);
                    if (swCallBack != null) {
                        swCallBack.onMsg(result);
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.d("SWSDK", "点题笔数据请求错误 " + response + errorCode + e);
            }

            @Override
            public void onRequestBefore() {
                Log.d("SWSDK", "点题笔数据请求之前 ");
            }
        });
    }

    /**
     * 点读笔SDK-初始化点读笔
     */
    private void initData(Context context) {
        // Only when an adapter exists, is enabled and reports STATE_ON; otherwise mKwInterface
        // stays null and Scandivice retries later.
        if (isBluetoothAvailable()) {
            mKwInterface = KwInterface.getInstance(context);
            // The callback is registered before resolverOpen and startScan, so events produced by
            // the scan are delivered to this object.
            mKwInterface.registerKwCallback(this);
            mKwInterface.resolverOpen();
            //启动扫描
            mKwInterface.startScan();
        }
    }


    /**
     * 点读笔SDK-检查蓝牙
     */
    private boolean isBluetoothAvailable() {
        // Each check guards the next, so a missing adapter yields false instead of a null
        // dereference.
        boolean enable = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                    enable = true;
            }
        }
        return enable;
    }

    /**
     * 启动扫描
     */
    public void Scan() {
        // Does nothing when the SDK was never initialised or after unregisterkw.
        if (mKwInterface != null) {
            mKwInterface.startScan();
        }
    }

    /**
     * 注册接口：点读笔上传mac地址和供应商，后台记录该地址/供应商是否之前已注册，获取注册状态
     *
     * @param mac
     * @param suppierType
     */
    public void addAccount(final String mac, int suppierType) {
        String url = ApiClient.addAccount(mac, suppierType);
        OkHttpHelper.getInstance(context).get(url, new OkHttpBaseCallback<Boolean>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Log.d("SWSDK", "点题笔请求失败 ");
            }

            @Override
            public void onSuccess(Response response, Boolean status) {
                // Every successful response overwrites the flag, so a later false answer revokes a
                // previous registration.
                isRegister = status;
                Log.d("SWSDK", "点读笔注册接口请求成功\n" + status);
                verifying_times++;
                if (status) {
                    // A true answer resets the counter, so the failure message needs three false
                    // answers after the last success.
                    verifying_times = 0;
                    if (swCallBack != null) {
                        swCallBack.onMsg("点题笔认证成功");
                    }
                } else {
                    if (verifying_times > 2 && swCallBack != null) {
                        swCallBack.onMsg("点题笔认证失败，请在后台重新录入");
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.d("SWSDK", "点题笔请求错误 " + response + errorCode + e);
            }

            @Override
            public void onRequestBefore() {
                Log.d("SWSDK", "点题笔请求之前 ");
            }
        });
    }

    /**
     * 点读笔SDK-获取GATT状态
     */
    public boolean getState() {
        // False when the SDK is not initialised or after unregisterkw nulled it.
        if (mKwInterface != null) {
            return mKwInterface.getGattState();
        }
        return false;
    }

    /**
     * 点读笔SDK-设置回调
     */
    public void initCallBack(SWCallBack swCallBack) {
        this.swCallBack = swCallBack;
    }

    @Override
    public void onScanDevice(BluetoothDevice bluetoothDevice) {

    }

    /**
     * 连接状态
     */
    @Override
    public void onGattStatus(boolean state) {
        // All handling, including the isConnect update, depends on a callback being set. Without
        // one, isConnect stays false and the loop keeps requesting scans.
        if (swCallBack != null) {
            swCallBack.onGattStatus(state);
            isConnect = state;
            Log.d("SWSDK", "onGattStatus:" + state);
            //获取固件版本
            mKwInterface.getVersion();
            //获取笔地址
            penmac = mKwInterface.getMac();
            //获取笔名
            penname = mKwInterface.getName();
            Log.d("SWSDK", "onScanDevice: penmac: " + penmac + "  penname:  " + penname);
            // Only a successful connection reports MAC and name and starts registration; a
            // disconnect is just logged.
            if (state){
                Log.d("SWSDK", "GATT连接成功penmac: " + penmac + "  penname:  " + penname);
                swCallBack.onMacAddress(penmac);
                swCallBack.onDeviceName(penname);
                // Registration answer arrives asynchronously; codes scanned before it arrives go
                // to the unregistered branch of onOid.
                addAccount(penmac, 1);
            }else {
                Log.d("SWSDK", "GATT连接失败penmac: " + penmac + "  penname:  " + penname);
            }
        } else {
            Log.d("SWSDK", "swCallBack为空，请先初始化Api");
        }
    }

    /**
     * OID码值以及芯片类型。
     */
    @Override
    public void onOid(String oid, String chip, int keyType) {
        //过滤无效码
        if (oid.equals("0")) {
            Log.d("SWSDK", "码值为零，过滤无效码:" + oid + " chip:" + chip + " keyType:" + keyType);
        } else {
            // Codes within 200 ms of the last accepted one are dropped. For example, with the last
            // code accepted at t=1000, one at 1150 is dropped and one at 1250 is accepted, setting
            // mExitTime to 1250. The time is updated even when the pen is not registered.
            if ((System.currentTimeMillis() - mExitTime) > 200) {
                mExitTime = System.currentTimeMillis();
                if (isRegister) {
                    Log.d("SWSDK", "验证通过:" + oid + " keyType:" + keyType + " 连接状态：" + mKwInterface.getGattState());
                    // Unlike onGattStatus, this call does not check swCallBack for null.
                    swCallBack.onOIDcode(keyType, oid);
                    //查询图书信息
                    getJsonByCode(oid, keyType);
                } else {
                    Log.d("SWSDK", "验证未通过");
                    // While unregistered, the code is not forwarded; instead registration is
                    // requested again, and the code itself is lost.
                    addAccount(penmac, 1);
                }
                Log.d("SWSDK", "onOid:" + oid + " chip:" + chip + " keyType:" + keyType);
            } else {
                Log.d("SWSDK", "连续多个码值，过滤");
            }
        }
    }

    /**
     * 固件版本
     */
    @Override
    public void onVersion(String s) {
        Log.d("SWSDK", "onVersion:" + s);
    }

    /**
     * 电量
     */
    @Override
    public void onBattery(byte b) {
        Log.d("SWSDK", "onBattery:" + b);
    }

    /**
     * 注销点读笔相关信息
     */
    public void unregisterkw() {
        // Closes the pen SDK, drops the singleton and callback, then stops the scan loop.
        // In-flight HTTP callbacks can still run afterwards.
        if (mKwInterface != null) {
            mKwInterface.resolverClose();
            mKwInterface.GattClose();
            mKwInterface = null;
        }
        if (instance != null) {
            instance = null;
        }
        if (swCallBack != null) {
            swCallBack = null;
        }
        if (cachedThreadPool != null) {
            // closeScan is set before shutdown so the loop exits at its next check. After 1 s,
            // shutdownNow interrupts a thread that is still sleeping, and the 6000 ms sleep
            // ignores that interrupt.
            closeScan = true;
            cachedThreadPool.shutdown();
            try {
                if (!cachedThreadPool.awaitTermination(1, TimeUnit.SECONDS)) {
                    cachedThreadPool.shutdownNow();
                }
            } catch (InterruptedException e) {
                cachedThreadPool.shutdownNow();
            }
        }
    }

    /**
     * Posts the encoded reading record as a form field. All outcomes are only logged, and the
     * TestDataBean response is not used.
     */
    private void PostDate(String content) {
        String url = ApiClient.PostDate();
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        OkHttpHelper.getInstance(context).post(url, params, new OkHttpBaseCallback<TestDataBean>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Log.d("Network", "postJSON获取失败！！: ");
            }

            @Override
            public void onSuccess(Response response, TestDataBean testDataBean) {
                Log.d("Network", "postJSON请求成功！！: ");
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.d("Network", "postJSON获取错误！！: errorCode" + errorCode + "  e :" + e);
            }

            @Override
            public void onRequestBefore() {
                Log.d("Network", "postJSON请求之前！！: ");
            }
        });
    }

}
