/*
 * Interprets the server's replies to the pedometer's web calls. commonParse takes a transport
 * status, a JSON body and a business code, and first checks that the body has result, message and
 * data keys. When the result is "0", it writes the payload to shared preferences, to the static
 * goal fields of PublicData, or to the local reminder table through DBService, depending on the
 * business code. The returned int reports the outcome: the input status when that is non-zero, 0
 * for success, 1 for a non-zero result, 2 for a body lacking the keys, 3 for a parse failure, some
 * server result codes passed through, and id plus 90000 for a new reminder. resultCode and message
 * keep the last parsed values for callers to read afterwards.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.util.Log;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResDataService {

    public final String TAG = getClass().getName();

    /**
     * Used for every preference write and for DBService; the no-argument constructor leaves it
     * null, so such an instance fits only business codes whose branch writes nothing.
     */
    private Context context;

    /**
     * Set by commonParse only after a body passes the key check; otherwise it keeps whatever an
     * earlier call stored.
     */
    public String resultCode = "";

    public String message = "";

    public HttpResDataService() {

    }


    public HttpResDataService(Context context) {
        this.context = context;
    }

    /**
     * Only a respondStatus of 0 leads to parsing; any other value comes back unchanged. Only
     * JSONException and NumberFormatException are turned into 3, so any other exception raised
     * inside reaches the caller.
     */
    public int commonParse(int respondStatus, String respondBody, String busi) {

        try {
            Log.d(TAG, ">>>>>respondStatus:" + respondStatus);
            Log.d(TAG, ">>>>>respondBody length:" + (respondBody == null ? 0 : respondBody.length()));
            if (respondStatus == 0) {

                // A plain substring test for the three quoted key names runs before JSON parsing:
                // a body lacking any of them yields 2, while a body that has them but is not valid
                // JSON yields 3 from the catch below.
                if (respondBody.indexOf("\"result\"") != -1
                        && respondBody.indexOf("\"message\"") != -1
                        && respondBody.indexOf("\"data\"") != -1) {
                    JSONObject jsonObj = new JSONObject(respondBody);
                    String resultCd = jsonObj.getString("result");
                    resultCode = resultCd;
                    message = jsonObj.getString("message");
                    Log.i(TAG, ">>>>>resultCode:" + resultCode);
                    Log.i(TAG, ">>>>>message:" + message);
                    Log.i(TAG, ">>>>>busi:" + busi);
                    // Each branch reads data in its own shape: an object for 1, 2, 9 and 20, an
                    // array for 6 and 10, and a plain string for 8.
                    if ("0".equals(resultCd)) {// 解析数据
                        // Stores only the user and registration ids, resets the stored firmware
                        // major and minor version to 0 and sets the two static flags on
                        // TabSportsNewActivity.
                        if ("1".equals(busi)) {
                            respondStatus = 0;
                            String data = jsonObj.getString("data");
                            Log.i(TAG, ">>data:" + data);
                            JSONObject json = new JSONObject(data);

                            String id = json.getString("id");
                            String userId = json.getString("userId");

                            ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", userId);
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", id);

                            ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MAJOR_ITEM", 0);
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MINOR_ITEM", 0);

                            TabSportsNewActivity.getImgOnce = true;
                            TabSportsNewActivity.firstEnter = true;
                        } else if ("2".equals(busi)) {
                            respondStatus = 0;
                            String data = jsonObj.getString("data");
                            Log.i(TAG, ">>data length:" + data.length());
                            JSONObject json = new JSONObject(data);

                            String id = json.getString("id");
                            String userId = json.getString("userId");
                            String password = json.getString("password");

                            String nickName = json.getString("nickName");
                            String mail = json.getString("mail");
                            String userName = json.getString("userName");
                            String birthDate = json.getString("birthDate");
                            String gender = json.getString("gender");
                            String isBind = json.getString("isBind");
                            String watchId = json.getString("watchId");
                            String height = json.getString("height");
                            String weight = json.getString("weight");
                            String imgUrl = json.getString("imgUrl");
                            int countryCode = json.getInt("countryId");

                            // The server flag is inverted for local storage: server "0" becomes
                            // local "1" (cm) and any other present value becomes "0", while an
                            // absent or JSON-null key keeps the default "1"; e.g. a server
                            // heightUnit of "1" is stored as "0".
                            String heightUnit = "1";// 1cm
                            if (!json.isNull("heightUnit")) {
                                if ("0".equals(json.getString("heightUnit"))) {
                                    heightUnit = "1";
                                } else {
                                    heightUnit = "0";//0:ft/in
                                }
                            }
                            String weightUnit = "1";// 1kg
                            if (!json.isNull("weightUnit")) {
                                if ("0".equals(json.getString("weightUnit"))) {
                                    weightUnit = "1";
                                } else {
                                    weightUnit = "0";//0:lbs
                                }
                            }
                            Log.d(TAG, "id:" + id);
                            Log.d(TAG, "userId:" + userId);
                            Log.d(TAG, "password:***");
                            Log.d(TAG, "mail:" + mail);
                            Log.d(TAG, "nickName:" + nickName);
                            Log.d(TAG, "userName:" + userName);
                            Log.d(TAG, "gender:" + gender);

                            // Example: height "172.6" rounds to 173. A non-numeric height or
                            // weight makes Float.parseFloat throw here, still ahead of the
                            // preference writes, so the call returns 3 with this branch's
                            // preferences untouched.
                            Log.d(TAG, "height:" + Math.round(Float.parseFloat(height)));

                            Log.d(TAG, "weight:" + Math.round(Float.parseFloat(weight)));
                            Log.d(TAG, "birthDate:" + birthDate);
                            Log.d(TAG, "heightUnit[0-ft.in,1-cm]:" + heightUnit);
                            Log.d(TAG, "weightUnit[0-lbs,1-kg]:" + weightUnit);
                            Log.d(TAG, "countrycode:" + countryCode + "  imgURL :" + imgUrl);
                            /***gender 0 :
                             * male**/
                            boolean sex = false;
                            // Only "0" sets sex to true; any other value stores false.
                            if (gender.equals("0")) {
                                sex = true;
                            }

                            TabSportsNewActivity.getImgOnce = true;
                            TabSportsNewActivity.firstEnter = true;

                            ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", userId);
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", id);
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM", mail);
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM1", mail);
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_NAME_ITEM", userName);
                            ConfigHelper.setSharePref(context, "setting", "current_password_item_key", password);
                            ConfigHelper.setSharePref(context, "setting", "SEX_ITEM", sex);
                            // CommonUtil turns birthDate into separate year, month and day
                            // integers; the date format it accepts is decided there.
                            ConfigHelper.setSharePref(context, "setting", "YEAR_ITEM", CommonUtil.getIntYear(birthDate));
                            ConfigHelper.setSharePref(context, "setting", "MONTH_ITEM", CommonUtil.getIntMonth(birthDate));
                            ConfigHelper.setSharePref(context, "setting", "DAY_ITEM", CommonUtil.getIntDay(birthDate));
                            // The rounded integers go to HEIGHT_ITEM and WEIGHT_ITEM, while the
                            // raw strings go to info_height and info_weight, so both forms are
                            // stored.
                            ConfigHelper.setSharePref(context, "setting", "HEIGHT_ITEM", Math.round(Float.parseFloat(height)));
                            ConfigHelper.setSharePref(context, "setting", "WEIGHT_ITEM", Math.round(Float.parseFloat(weight)));

                            ConfigHelper.setSharePref(context, "setting", "info_height", height);
                            ConfigHelper.setSharePref(context, "setting", "info_weight", weight);
                            ConfigHelper.setSharePref(context, "setting", "heightunit", heightUnit);
                            ConfigHelper.setSharePref(context, "setting", "weightunit", weightUnit);
                            ConfigHelper.setSharePref(context, "setting", "country_code_key", countryCode);

                            Log.d(TAG, "Imgurl :" + imgUrl);
                            ConfigHelper.setSharePref(context, "setting", "img_face_key", imgUrl);
                            Log.d(TAG, "Imgurl... :" + imgUrl);

                            // The firmware version is reset to 0 here; business code 20 later
                            // stores the server's version under the same two keys.
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MAJOR_ITEM", 0);
                            ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MINOR_ITEM", 0);

                            // When bound, the old bind id is read before it is overwritten, so
                            // MAC_KEY is cleared only if the watch id changed; when not bound,
                            // both the bind id and MAC_KEY are cleared.
                            if ("1".equals(isBind)) {
                                String Sn = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
                                ConfigHelper.setSharePref(context, "setting",
                                        "CURRENT_BIND_ID_ITEM", watchId);
                                if (!Sn.equals(watchId)) {
                                    ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "");
                                }
                            } else {
                                ConfigHelper.setSharePref(context, "setting",
                                        "CURRENT_BIND_ID_ITEM", "");
                                ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "");
                            }

                            Log.d(TAG, ">>>>>userName:" + userName);
                            Log.d(TAG, ">>>>>intyear:" + CommonUtil.getIntYear(birthDate));
                            Log.d(TAG, ">>>>>intmonty:" + CommonUtil.getIntMonth(birthDate));
                            Log.d(TAG, ">>>>>intday:" + CommonUtil.getIntDay(birthDate));
                            Log.d(TAG, ">>>>>intheight:" + Math.round(Float.parseFloat(height)));
                            Log.d(TAG, ">>>>>intweight:" + Math.round(Float.parseFloat(weight)));

                        } else if ("3".equals(busi)) {
                            // Codes 3, 4, 5 and 7 read nothing from data; success alone is
                            // signalled.
                            respondStatus = 0;
                        } else if ("4".equals(busi)) {

                            respondStatus = 0;
                        } else if ("5".equals(busi)) {
                            respondStatus = 0;
                        } else if ("6".equals(busi)) {// get goals
                            respondStatus = 0;
                            // Exactly five entries are required; any other count leaves the goals
                            // untouched and still returns 0. Each entry sets one PublicData goal
                            // by its property name, and an unknown property changes none.
                            JSONArray jarry = jsonObj.getJSONArray("data");
                            if (jarry != null && jarry.length() == 5) {
                                Log.i(TAG, ">>data:" + jarry.length());
                                for (int i = 0; i < 5; i++) {
                                    JSONObject json = jarry.getJSONObject(i);
                                    if ("sleep_target".equals(json.getString("property"))) {
                                        PublicData.cloud_goal_sleep = json.getInt("value");
                                    } else if ("steps_target".equals(json.getString("property"))) {
                                        PublicData.cloud_goal_step = json.getInt("value");
                                    } else if ("distance_target".equals(json.getString("property"))) {
                                        PublicData.cloud_goal_dis = json.getInt("value");
                                    } else if ("active_target".equals(json.getString("property"))) {
                                        PublicData.cloud_goal_activity = json.getInt("value");
                                    } else if ("calories_target".equals(json.getString("property"))) {
                                        PublicData.cloud_goal_cal = json.getInt("value");
                                    }
                                    // All five preferences are rewritten on every pass from the
                                    // current PublicData values. After the loop they hold the
                                    // array's values, plus the earlier PublicData value for any
                                    // property the array lacked.
                                    ConfigHelper.setSharePref(context, "setting", "total_target_steps_key",
                                            PublicData.cloud_goal_step);// 步数
                                    ConfigHelper.setSharePref(context, "setting", "total_target_distance_key",
                                            PublicData.cloud_goal_dis);// 距离
                                    ConfigHelper.setSharePref(context, "setting", "total_target_calories_key",
                                            PublicData.cloud_goal_cal);// 热量
                                    ConfigHelper.setSharePref(context, "setting", "total_target_sleep_key",
                                            PublicData.cloud_goal_sleep);// 睡眠
                                    ConfigHelper.setSharePref(context, "setting",
                                            "total_target_active_minutes_key",
                                            PublicData.cloud_goal_activity);// 活动
                                }
                            }
                        } else if ("7".equals(busi)) {
                            respondStatus = 0;
                        } else if ("8".equals(busi)) {// access token
                            respondStatus = 0;
                            String data = jsonObj.getString("data");
                            // An empty data string leaves any earlier token in place.
                            if (data != null && !data.equals("")) {
                                ConfigHelper.setSharePref(context, "setting", "access_token_key", data);
                                Log.d(TAG, "token received");
                            }

                        } else if ("9".equals(busi)) {// add new remind
                            // The result is the new reminder id offset by 90000, e.g. id "15"
                            // returns 90015; a non-numeric id makes parseInt throw and the call
                            // returns 3.
                            String data = jsonObj.getString("data");
                            JSONObject json = new JSONObject(data);
                            String id = json.getString("id");
                            Log.d(TAG, "add reminds id is" + id);
                            respondStatus = Integer.parseInt(id) + 90000;
                        } else if ("10".equals(busi)) {// obtain reminders
                            respondStatus = 0;
                            // The local table is emptied before the array is read, so on success
                            // it holds exactly the server's list. If data is not an array, the
                            // table is left empty and 3 is returned; if an entry fails midway, the
                            // entries saved before it remain.
                            DBService dbService = new DBService(context);
                            dbService.deleteRemindNotesTableData();
                            JSONArray jarry = jsonObj.getJSONArray("data");
                            if (jarry != null && jarry.length() > 0) {
                                for (int i = 0; i < jarry.length(); i++) {
                                    JSONObject json = jarry.getJSONObject(i);
                                    String id = json.getString("id");
                                    String repeat = json.getString("repeat");
                                    String time = json.getString("time");
                                    String type = json.getString("type");
                                    String text = json.getString("text");
                                    String status = json.getString("status");
                                    // time must have exactly one colon: "07:30" gives 7 and 30,
                                    // while "7" or "7:30:00" falls back to 12:00. A non-numeric
                                    // part throws NumberFormatException and ends the whole call
                                    // with 3.
                                    String[] tmp = time.split(":");
                                    int hours = 0;
                                    int min = 0;
                                    if (tmp != null && tmp.length == 2) {
                                        hours = Integer.parseInt(tmp[0]);
                                        min = Integer.parseInt(tmp[1]);
                                    } else {
                                        hours = 12;
                                        min = 0;
                                    }
                                    Log.d(TAG, "reminds :id:" + id + " repeat:" + repeat + " time:" + time + " type :" + type +
                                            " text:" + text + "status" + status);

                                    // The repeat string is stored reversed, e.g. "1100000" becomes
                                    // "0000011"; status "1" maps to 1 and anything else to 0, and
                                    // the cloud type goes through ConverCloudReminerToLocal.
                                    RemindNotesData mRemindNotesData = new RemindNotesData(Integer.parseInt(id),
                                            ConverCloudReminerToLocal(type), text, hours, min, new StringBuffer(repeat).reverse().toString(),
                                            status.equals("1") ? 1 : 0);

                                    dbService.saveRemindNotesData(mRemindNotesData);

                                }
                            }
                        } else if ("20".equals(busi)) {// obtain firmware version
                            respondStatus = 0;
                            String data = jsonObj.getString("data");
                            JSONObject json = new JSONObject(data);
                            String firmWareVer = json.getString("firmwareVersion");
                            // Needs at least two characters and at least two dot-separated parts;
                            // e.g. "2.15.3" stores major 2 and minor 15 and ignores the rest. A
                            // non-integer part sets both to 0 through the local catch instead of
                            // reaching the outer handler.
                            if (firmWareVer != null && firmWareVer.length() > 1) {
                                Log.d(TAG, "get fireware ver is " + firmWareVer);
                                String[] verlist = firmWareVer.split("\\.");
                                if (verlist != null && verlist.length > 1) {
                                    int serverFWMainVer = 0;
                                    int serverFWsubVer = 0;

                                    try {
                                        serverFWMainVer = Integer.parseInt(verlist[0].trim());
                                        serverFWsubVer = Integer.parseInt(verlist[1].trim());
                                    } catch (Exception ex) {
                                        serverFWMainVer = 0;
                                        serverFWsubVer = 0;
                                    }
                                    ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MAJOR_ITEM", serverFWMainVer);
                                    ConfigHelper.setSharePref(context, "setting", "CURRENT_VER_MINOR_ITEM", serverFWsubVer);
                                }
                            }
                        }

                        // Forces 0 for every business code except 9, including codes with no
                        // branch above, so code 9 alone returns its offset id.
                        if (!("9".equals(busi))) {
                            respondStatus = 0;
                        }
                    } else {
                        // A non-"0" result gives 1 unless one of the result and business pairs
                        // below matches; e.g. "7782" with busi "4" returns 7782 and stores the
                        // mail from data, while "7782" with busi "5" returns 1.
                        respondStatus = 1;  //服务端不能处理或数据不成功
                        if ("7782".equals(resultCd) && "4".equals(busi)) {
                            String data = jsonObj.getString("data");
                            JSONObject json = new JSONObject(data);
                            String bind_email = json.getString("mail");
                            respondStatus = 7782;
                            ConfigHelper.setSharePref(context, "setting", "OTHER_BINDEMAIL_ITEM", bind_email);


                        } else if ("7795".equals(resultCd) && "4".equals(busi)) {
                            respondStatus = 7795;
                        } else if ("7784".equals(resultCd) && "5".equals(busi)) {
                            respondStatus = 7784;
                        } else if ("7789".equals(resultCd) && "18".equals(busi)) {
                            respondStatus = 7789;
                        }
                    }
                } else {
                    respondStatus = 2;//服务端响应不具备输出条件，
                    Log.e(TAG, "Error Respond State is " + respondStatus);
                }
            }
        } catch (JSONException e) {
            respondStatus = 3;//服务器响应处理异常
            Log.i(TAG, "---------jasonException----");
        } catch (NumberFormatException e) {
            respondStatus = 3;//服务器响应处理异常
            Log.i(TAG, "---------numberFormatException----");
        }

        return respondStatus;
    }

    /**
     * Tests in order whether each constant ends with the given string; the first match wins and no
     * match returns 6. Because the constant is the receiver, a short value can match an early
     * entry: "10" gives 1, "11" gives 2, and "0" matches the first constant and gives 1.
     */
    private int ConverCloudReminerToLocal(String CloudType) {
        int ret = 6;
        if ("00000010".endsWith(CloudType))
            ret = 1;
        else if ("00000011".endsWith(CloudType))
            ret = 2;
        else if ("00000000".endsWith(CloudType))
            ret = 3;
        else if ("00000001".endsWith(CloudType))
            ret = 4;
        else if ("00000100".endsWith(CloudType))
            ret = 5;
        else if ("11111111".endsWith(CloudType))
            ret = 6;

        return ret;
    }

    /**
     * Plain accessors for the public fields that commonParse fills.
     */
    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
