/*
 * Turns JSON responses from the server into app values. The hand-written methods check a "Success"
 * flag and pick fields with org.json. The payment-related methods instead cut one named member out
 * of the root object through getOriginalJson and map it with Gson. Each method logs the incoming
 * string at level 1, and envelope parse failures are logged at level 2 and reported as an empty or
 * null result.
 */
package sedi.android.http_server_client;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.http_server_client.tansfer_objects.Contacts;
import sedi.android.http_server_client.tansfer_objects.Payment;
import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.utils.DateHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.activities.order_history_activity.HistoryOrder;

/**
 *
 * Разбор ответов сервера, соответственно тому, что просили.
 */
public class HttpResponceParser{

    /**
     * Returns the car number only when Success is true and CarNumber is present; in every other
     * case, including malformed JSON, the result is an empty string.
     */
    public static String parsePhotoControl(String aResponseString){
        String responseValue = "";
        try{
            LogUtil.log(1, "Парсеру передана строка:\n%s", aResponseString);
            JSONObject rootObject = new JSONObject(aResponseString);
            if (rootObject != null){
                if (rootObject.has("Success")){
                    boolean success = rootObject.getBoolean("Success");
                    if(success){
                        if (rootObject.has("CarNumber")){
                            responseValue = rootObject.getString("CarNumber");
                        }
                    }
                }
            }
            else{
                throw new Exception("JSONObject is NULL");
            }
        }
        catch (Exception e){
            LogUtil.log(2, e.getMessage());
        }

        return responseValue;
    }

    /**
     * Разбор ответа от сервера с заказами
     */
    public static QueryList<HistoryOrder> parseOrderHistory(String aResponseString) {
        // Returns null when Success is absent or false, but an empty list when the text is not
        // valid JSON or Orders is missing, so callers must handle both.
        QueryList<HistoryOrder> historyItems = new QueryList<HistoryOrder>();

        try {
            LogUtil.log(1, "Парсеру передана строка:\n%s", aResponseString);
            JSONObject rootObject = new JSONObject(aResponseString);

            if (rootObject == null){
                throw new Exception("JSONObject is NULL");
            };

            if (rootObject.has("Success") && rootObject.getBoolean("Success")){
                JSONArray rootArray = rootObject.getJSONArray("Orders");

                for (int i = 0; i < rootArray.length(); i++) {
                    // Each order is parsed in its own try, so an order missing ID, Date or Cost is
                    // logged and skipped while the rest are kept; Owner, Status and Route are
                    // optional.
                    try {

                        HistoryOrder order = new HistoryOrder();
                        JSONObject orderJson = rootArray.getJSONObject(i);
                        order.setOrderId(orderJson.getInt("ID"));

                        if (orderJson.has("Owner"))
                            order.setOwner(orderJson.getJSONObject("Owner").getString("Name"));
                        if (orderJson.has("Status"))
                            order.setStatus(orderJson.getJSONObject("Status").getString("Name"));

                        if (orderJson.has("Route")) {
                            String markPointsDescription = "";
                            JSONArray markPointsArray = orderJson.getJSONObject("Route").getJSONArray("Points");
                            for (int j = 0; j < markPointsArray.length(); j++) {
                                JSONObject pointJson = markPointsArray.getJSONObject(j);
                                // Points are joined with an arrow, each written as "City, Street
                                // House", plus " (Object)" when ObjectName is non-empty, for
                                // example "Kazan, Lenina 5→Kazan, Mira 2 (Mall)".
                                markPointsDescription += markPointsDescription.length() < 1 ? "" : "→";
                                markPointsDescription += String.format("%s, %s %s",
                                        pointJson.getString("CityName"),
                                        pointJson.getString("StreetName"),
                                        pointJson.getString("HouseNumber"));

                                if (!TextUtils.isEmpty(pointJson.optString("ObjectName")))
                                    markPointsDescription += String.format(" (%s)", pointJson.optString("ObjectName"));
                            }
                            order.setDescription(markPointsDescription);
                        }

                        order.setDateTimes(DateHelper.getFromWeb(orderJson.getString("Date")));
                        order.setCost(orderJson.getInt("Cost"));

                        historyItems.add(order);
                    } catch (Exception e) {
                        LogUtil.log(2, e.getMessage());
                    }
                }
            }
            else{
                historyItems = null;
            }
        }
        catch (Exception e){
            LogUtil.log(2, e.getMessage());
        }

        return historyItems;
    }

    public static String parseBillUrl(String aResponseString){
        String url = null;
        try {
            LogUtil.log(1, "Парсеру передана строка:\n%s", aResponseString);
            JSONObject rootObject = new JSONObject(aResponseString);

            if (rootObject == null){
                throw new Exception("JSONObject is NULL");
            };

            if (rootObject.has("Success")){
                boolean success = rootObject.getBoolean("Success");
                if (success){
                    JSONArray rootArray = rootObject.getJSONArray("Bills");
                    // Only the first bill's PayUrl is returned. An empty Bills array makes
                    // getJSONObject(0) throw, which is logged and yields null, and a false Success
                    // or a missing PayUrl also yields null.
                    JSONObject paymentJsonArrayItem = rootArray.getJSONObject(0);
                    if (paymentJsonArrayItem.has("PayUrl")){
                        url = paymentJsonArrayItem.getString("PayUrl");
                    }
                }
            }
        }
        catch (Exception e){
            LogUtil.log(2, e.getMessage());
        }

        return url;
    }

    public static String[] parseSupportContats(String aResponseString){
        String jsonName = "Contacts";
        String originalJsonString = getOriginalJson(aResponseString, jsonName);
        String[] result = null;
        // An empty string from getOriginalJson means the Contacts member was missing or the
        // response was not valid JSON, so null is returned.
        if(TextUtils.isEmpty(originalJsonString)){
            return  result;
        }

        Gson gson = new Gson();
        Contacts obj = gson.fromJson(originalJsonString, Contacts.class);
        // The order is fixed: index 0 is the email, 1 the phone and 2 the call time.
        result = new String[3];
        result[0] = obj.getPayEmail();
        result[1] = obj.getPayPhone();
        result[2] = obj.getCallTime();

        return result;
    }

    public static Bills[] parseBills(String aResponseString){
        String jsonName = "Bills";
        String originalJsonString = getOriginalJson(aResponseString, jsonName);
        Bills[] billses = null;
        // Bills, Payments and PaymentSystems follow one pattern: null when the member is missing,
        // otherwise Gson maps the member's JSON text to an array. Exceptions from Gson are not
        // caught in these methods and reach the caller.
        if(TextUtils.isEmpty(originalJsonString)){
            return  billses;
        }

        Gson gson = new Gson();
        billses = gson.fromJson(originalJsonString, Bills[].class);

        return billses;
    }

    public static Payment[] parsePayments(String aResponseString){
        String jsonName = "Payments";
        String originalJsonString = getOriginalJson(aResponseString, jsonName);
        Payment[] payments = null;
        if(TextUtils.isEmpty(originalJsonString)){
            return  payments;
        }

        Gson gson = new Gson();
        payments = gson.fromJson(originalJsonString, Payment[].class);

        return payments;
    }

    public static PaymentSystem[] parsePaymentSystem(String aResponseString){
        String jsonName = "PaymentSystems";
        String originalJsonString = getOriginalJson(aResponseString, jsonName);
        PaymentSystem[] systems = null;
        if(TextUtils.isEmpty(originalJsonString)){
            return  systems;
        }

        Gson gson = new Gson();
        systems = gson.fromJson(originalJsonString, PaymentSystem[].class);

        return systems;
    }

    /**
     * Returns the named member of the root object written back out as JSON text, or an empty
     * string when the member is absent or the response does not parse; only JSONException is
     * caught.
     */
    private static String getOriginalJson(String aResponseString, String aJsonObjectName) {
        String result = "";
        JSONObject rootObject;
        try {
            LogUtil.log(1, "Парсеру передана строка:\n%s", aResponseString);
            rootObject = new JSONObject(aResponseString);

            if (rootObject.has(aJsonObjectName))
                result = rootObject.get(aJsonObjectName).toString();
        } catch (JSONException e) {
            LogUtil.log(e);
        }

        return result;
    }


}
