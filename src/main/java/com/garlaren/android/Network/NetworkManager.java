/*
 * Builds the web-service URLs for the app and sends JSON requests to them through a shared Volley
 * queue, passing each outcome on to registered listeners. Callers get the one NetworkManager from
 * getInstance, register a NetworkManagerListener, take a URL from a getter and call
 * sendJsonObjectRequest with a RequestType. The request is percent-encoded and queued without
 * caching, and it is answered asynchronously. The response JSON as a string, or a failure, goes to
 * every registered listener, tagged with the caller's RequestType. The listener list is the only
 * mutable state that requests share, so a listener must be registered before a response arrives in
 * order to see it.
 */
package com.garlaren.android.Network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlaren.android.Utils.ReligrowController;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NetworkManager {


    /**
     * Tags each request so listeners can tell responses apart. This class never maps a tag to a
     * URL: the caller chooses both, and the tag is only echoed back in the callbacks.
     */
    public enum RequestType {
        DRAWERIMAGE,
        AGREEMENT,
        LOGIN,
        FORGOT_PASSWORD, COMPANY_PROFILE, FEEDBACK, LOGOUT, SESSION, NEWS, NOTIFICATION, PAMOSA_FEEDBACK, TRAININGSTATE, TRAINING, REGISTER, PRODUCTCAT, FRANCHISEE, PRODUCTSUBCAT, PRODUCT, PRODUCTDETAIL, GENOLOGY, GENOLOGYDISPLAY, PROFILE, PROFILEEDIT, SALES, SALESDETAIL, PAYMENTSUM,PAYMENT_SUMMARY, PAYMENTSUMDETAIL, REPURCHASE, PAYSTATEMENT, INOVICE, PRODUCT_SHOWCASE, FAQ, MY_DIRECTS, REP_GENE_ALL_CODE, REP_GENE_DISPLAY, REP_GENE_CODE_DETAILS, ALL_CLUB_ID, ALL_CLUB_ID_LIST,QRCode, PRODUCTFRANSTATES, PRODUCTFRANDISTRICT, PRODUCTFRANNAME, PRODUCTIBDCODENO, ALL_CLUB_ID_DETAILS, PRODUCTFRANCODE,VIDEO_LIST,FRANPRODUCTCHECKOUT, FRANPRODUCTPAYMENT, FRANPRODUCTLIST, REGISTERFORM, IFSCCODES, CHKGIFTCARD, REGGIFTCARD,GIFTCARDREPORT,CHANGEPASSWORD,GETREDEMPTIONBALANCE,GETKYCIMAGES,UPLOADKYCIMAGES,FRANPRODUCTPAYMENTMADE,CONTACT
    }

    //URL constants

    private static final String AGREEMENT_CHECK_URL = "https://services.example/App/IBD/WebServices/Agreement.php";

    private static final String LOGIN_CHECK_URL = "https://services.example/App/IBD/WebServices/LoggedInCheck.php";

    /**
     * AllCode.php is shared by GENEALOGY_ALL_CODE_URL, REP_GENEALOGY_ALL_CODE_URL and
     * Fran_CODE_URL, so changing one of these constants moves only its own getter, not the others.
     */
    private static final String GENEALOGY_ALL_CODE_URL = "https://services.example/App/IBD/WebServices/AllCode.php";

    private static final String GENEALOGY_DISPLAY_URL = "https://services.example/App/IBD/WebServices/ChainA.php";

    private static final String REP_GENEALOGY_ALL_CODE_URL = "https://services.example/App/IBD/WebServices/AllCode.php";

    private static final String REP_GENEALOGY_DISPLAY_URL = "https://services.example/App/IBD/WebServices/RepChainA.php";

    private static final String LOGIN_URL = "https://services.example/App/IBD/WebServices/Login.php";

    private static final String DISPLAY_IMAGE_URL = "https://services.example/App/IBD/WebServices/Self_PhotoDisplay.php";

    private static final String FORGET_URL = "https://services.example/App/IBD/WebServices/ForgetPass.php";

    private static final String FEEDBACK_URL = "https://services.example/App/IBD/WebServices/NewQueryInsert.php";

    private static final String LOGOUT_URL = "https://services.example/App/IBD/WebServices/Logout.php";

    private static final String TRAINING_STATE_URL = "https://services.example/App/IBD/WebServices/TrainingState.php";

    private static final String TRAINING_URL = "https://services.example/App/IBD/WebServices/Training.php";

    private static final String NOTIFICATION_URL = "https://services.example/App/IBD/WebServices/Notifications.php";

    private static final String NEWS_URL = "https://services.example/App/IBD/WebServices/NewsEvents.php";

    private static final String NEW_REGISTRATION_URL = "https://services.example/App/IBD/WebServices/JoinNowInsertForm.php";

    private static final String NEW_REGISTRATION_FORM_URL = "https://services.example/App/IBD/WebServices/JoinNowInsertSponId.php";

    private static final String GET_BANK_DETAILS_URL = "https://services.example/App/IBD/WebServices/AllBankDetails1.php";

    private static final String PRODUCT_CAT_URL = "https://services.example/App/IBD/WebServices/ProdCat.php";

    private static final String PRODUCT_SUB_CAT_URL = "https://services.example/App/IBD/WebServices/ProdSubCat.php";

    private static final String PRODUCT_DISPLAY_URL = "https://services.example/App/IBD/WebServices/Product.php";

    private static final String PRODUCT_DISPLAY_DETAILS_URL = "https://services.example/App/IBD/WebServices/ProductDisplay.php";

    private static final String COMPANY_PROFILE_URL = "https://services.example/App/IBD/WebServices/Profile.php";

    private static final String FRANCHISEE_URL = "https://services.example/App/IBD/WebServices/Shops.php";

    private static final String PROFILE_URL = "https://services.example/App/IBD/WebServices/EditPro.php";

    private static final String EDIT_PROFILE_URL = "https://services.example/App/IBD/WebServices/Edited.php";

    private static final String SALES_TEAM_DISPLAY_URL = "https://services.example/App/IBD/WebServices/GetDurRatio.php";

    private static final String SALES_TEAM_ALL_CODE_URL = "https://services.example/App/IBD/WebServices/DurCodeRatio.php";

    private static final String PAYMENT_SUM_DETAILS_URL = "https://services.example/App/IBD/WebServices/SummaryDetails.php";

    private static final String PAYMENT_SUM_URL = "https://services.example/App/IBD/WebServices/Summary.php";

    private static final String REPURCHASE_LIST_URL = "https://services.example/App/IBD/WebServices/RepSaleDtls.php";

    private static final String REPURCHASE_INVOICE_URL = "https://services.example/App/IBD/WebServices/MemVatInv.php";

    private static final String PAYMENT_STATEMENT_URL = "https://services.example/App/IBD/WebServices/PlanDtls.php";

    private static final String PRODUCT_SHOWCASE_URL = "https://services.example/App/IBD/WebServices/ProductShowCase.php";

    private static final String FAQ_URL = "https://services.example/App/IBD/WebServices/FAQs.php";

    private static final String MY_DIRECTS_URL = "https://services.example/App/IBD/WebServices/MyDirects.php";

    private static final String QRCode_URL = "https://services.example/App/IBD/WebServices/QRCode.php";

    private static final String Fran_States_URL = "https://services.example/App/IBD/WebServices/FranStateShow.php";

    private static final String Fran_District_URL = "https://services.example/App/IBD/WebServices/FranDistrictShow.php";

    private static final String Fran_NAME_URL = "https://services.example/App/IBD/WebServices/FranNameShow.php";

    private static final String Fran_CODE_URL = "https://services.example/App/IBD/WebServices/AllCode.php";

    private static final String ALL_CLUB_ID_DETAIL_URL = "https://services.example/App/IBD/WebServices/AllCodeRank2.php";

    private static final String ALL_CLUB_ID_URL = "https://services.example/App/IBD/WebServices/AllCodeRank.php";

    private static final String VIDEO_LIST_URL = "https://services.example/App/IBD/WebServices/Rank_VideoId.php";

    private static final String Fran_PRODUCT_CHECKOUT_URL = "https://services.example/App/IBD/WebServices/ProductCheckout.php";

    private static final String Fran_PRODUCT_PAYMENT_URL = "https://services.example/App/IBD/WebServices/PaymentPurchase.php";

    private static final String Fran_PRODUCT_PAYMENTMADE_URL="https://services.example/App/IBD/WebServices/PaymentPurchaseMade.php";

    private static final String Fran_PRODUCT_LIST_URL = "https://services.example/App/IBD/WebServices/ProductShow.php";

    /**
     * Header name and value added by the getHeaders override in sendJsonObjectRequest.
     */
    private static final String CONTENT_TYPE = "Content-Type";

    private static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    private static final String APPLICATION_JSON = "application/json";

    private static final String CHK_GIFTCARD_URL="https://services.example/App/IBD/WebServices/Chk_GiftCard_No.php";

    private static final String REGISTER_GIFTCARD_URL="https://services.example/App/IBD/WebServices/Register_GiftCard.php";

    private static final String GIFTCARD_Report_URL="https://services.example/App/IBD/WebServices/Dur_wise_Register_GiftCard_List.php";

    private static final String CHANGEPASSWORD_URL="https://services.example/App/IBD/WebServices/ChangePassword.php";

    private static final String REDEMPTIONBALANCE_URL="https://services.example/App/IBD/WebServices/Prod_Purchase_RedemptionBalance.php";

    private static final String GETKYCIMAGES_URL="https://services.example/App/IBD/WebServices/GetKYCImages.php";

    private static final String UPLOADKYCIMAGES_URL="https://services.example/App/IBD/WebServices/UploadKYCImages.php";

    private static final String CONTACTUS_URL="https://services.example/App/IBD/WebServices/Contact_Us.php";

    //TAG
    private static final String TAG = NetworkManager.class.getSimpleName();

    //Create Singleton instance
    private static NetworkManager mInstance;

    //Registered listeners
    private ArrayList<NetworkManagerListener> mListeners = new ArrayList<NetworkManagerListener>();

    //Static Pattern to extract <token> placeholders from url
    private final static Pattern mPattern = Pattern.compile("<(.+?)>");

    /**
     * Private so that getInstance is the only way to obtain an instance, which keeps a single
     * listener list for the whole app.
     */
    private NetworkManager() {
    }

    /*
        Singleton Initiator
     */
    public static NetworkManager getInstance() {
        // Created lazily on the first call; later calls return the same object, so listeners
        // registered from anywhere share one list.
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    /*
        Methods -  To respond and notify all the Listners
     */

    public void registerListener(NetworkManagerListener listener) {
        // The contains check, which matches by the listener's equals, keeps a listener from being
        // added twice, so it is notified once per response even if it registers repeatedly.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void deRegisterListener(NetworkManagerListener listener) {
        // Removing a listener that was never registered does nothing. A listener that is never
        // removed keeps receiving every response, including responses to other callers' requests.
        mListeners.remove(listener);
    }

    private void sendSuccessfulResponses(String response, RequestType requestType) {
        // Every listener receives every response, whoever sent the request, so each listener must
        // check requestType to pick out its own.
        for (NetworkManagerListener listener : mListeners) {
            listener.onNetworkResponseReceived(response, requestType);
        }
    }

    private void sendFailedResponses(RequestType requestType) {
        // A failure carries no error detail, only the tag; the VolleyError is printed in the error
        // listener and is not passed on.
        for (NetworkManagerListener listener : mListeners) {
            listener.onNetworkResponseFailed(requestType);
        }
    }

    /*
        Method to send a JSON request to the server and notify listeners of the result.
     */

    public void sendJsonObjectRequest(final Context context, int method, String url, JSONObject payload, final RequestType requestType) {
        // Sends payload to url and reports the outcome to all listeners, not only to the caller.
        // The context is used only for the error Toast.
        // Only the payload's keys are logged: its values may hold passwords.
        Log.d("TAG", "keys of payload before sending request " + ((payload == null) ? null : payload.names()));
        // The url is percent-encoded before queueing and payload becomes the request body; the
        // anonymous subclass below supplies the headers.
        JsonObjectRequest request = new JsonObjectRequest(method, encodeUrl(url), payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                Log.d("TAG", "onResponse");
                // The parsed JSONObject is turned back into a string, so listeners receive text
                // and must parse it again.
                sendSuccessfulResponses(response.toString(), requestType);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d("TAG", "onErrorResponse");
                // The Toast is shown before listeners are notified, on every failure, including a
                // timeout after the 62500 ms limit set below.
                Toast.makeText(context, " your are in network error responce", Toast.LENGTH_SHORT).show();
                sendFailedResponses(requestType);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built on each call and holds only the Content-Type header; this
                // class sends no other headers.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(CONTENT_TYPE, APPLICATION_JSON_CHARSET_UTF_8);
                return headers;
            }
        };
        // Timeout of 62500 ms with 0 retries, so one timed-out attempt fails right away; the default
        // backoff multiplier has no effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(62500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // These log calls run before queueing and do not change what is sent.
        Log.d("TAG", "request " + request);
        Log.i("TAG", "Body Content type : " + request.getBodyContentType());
        Log.i("TAG", "Body : " + request.getBody());
        try {
            // getHeaders declares AuthFailureError, so this call needs the catch even though the
            // override above never throws it.
            Log.i("TAG", "Headers : " + request.getHeaders().toString());
        } catch (AuthFailureError error) {
            error.printStackTrace();
        }
        // With caching off, every call reaches the server instead of being answered from Volley's
        // cache.
        request.setShouldCache(false);
        // Queueing returns at once, and the outcome arrives later through the listener callbacks
        // above, never as a return value.
        ReligrowController.getInstance().addToRequestQueue(request);
    }

    public static String getTAG() {
        return TAG;
    }


    /**
     * These Fran_ and QRCode getters are static, so they can be called without getInstance. No
     * templates are passed, and the URL holds no angle-bracket placeholder, so replaceTokens
     * returns it unchanged.
     */
    public static String getFran_Product_List_URL() {
        return replaceTokens(Fran_PRODUCT_LIST_URL);
    }

    public static String getFran_Code_URL() {
        return replaceTokens(Fran_CODE_URL);
    }

    public static String getFran_Name_URL() {
        return replaceTokens(Fran_NAME_URL);
    }

    public static String getFran_District_URL() {
        return replaceTokens(Fran_District_URL);
    }

    public static String getFran_States_URL() {
        return replaceTokens(Fran_States_URL);
    }

    public static String getQRCodeUrl() {
        return replaceTokens(QRCode_URL);
    }

    /**
     * Instance getters go through replaceTokens like the static ones above; since they pass no
     * templates, each returns its constant as is.
     */
    public String getSessionRequest() {
        return replaceTokens(LOGIN_CHECK_URL);
    }

    public String getLoginRequest() {
        return replaceTokens(LOGIN_URL);
    }

    public String getForgetRequest() {
        return replaceTokens(FORGET_URL);
    }

    public String getLogoutRequest() {
        return replaceTokens(LOGOUT_URL);
    }

    public String getFeedbackRequest() {
        return replaceTokens(FEEDBACK_URL);
    }

    public String getTrainingRequest() {
        return replaceTokens(TRAINING_URL);
    }

    public String getTrainingStateRequest() {
        return replaceTokens(TRAINING_STATE_URL);
    }

    public String getNotificationRequest() {
        return replaceTokens(NOTIFICATION_URL);
    }

    public String getNewsRequest() {
        return replaceTokens(NEWS_URL);
    }

    public String getPayStatementRequest() {
        return replaceTokens(PAYMENT_STATEMENT_URL);
    }

    public String getPaymentSumRequest() {
        return replaceTokens(PAYMENT_SUM_URL);
    }

    public String getPaymentSumDetailRequest() {
        return replaceTokens(PAYMENT_SUM_DETAILS_URL);
    }

    public String getProductCatRequest() {
        return replaceTokens(PRODUCT_CAT_URL);
    }

    public String getProductSubCatRequest() {
        return replaceTokens(PRODUCT_SUB_CAT_URL);
    }

    public String getProductRequest() {
        return replaceTokens(PRODUCT_DISPLAY_URL);
    }

    public String getProductDetailRequest() {
        return replaceTokens(PRODUCT_DISPLAY_DETAILS_URL);
    }

    public String getCompanyRequest() {
        return replaceTokens(COMPANY_PROFILE_URL);
    }

    public String getFAQRequest() {
        return replaceTokens(FAQ_URL);
    }

    public String getFranchiseeRequest() {
        return replaceTokens(FRANCHISEE_URL);
    }

    public String getProductShowcaseRequest() {
        return replaceTokens(PRODUCT_SHOWCASE_URL);
    }

    /**
     * Returns the same AllCode.php address as getRepGenealogyAllCodeUrl and getFran_Code_URL.
     */
    public String getGenologyRequest() {
        return replaceTokens(GENEALOGY_ALL_CODE_URL);
    }

    public String getGenologyDisplayRequest() {
        return replaceTokens(GENEALOGY_DISPLAY_URL);
    }

    public String getSalesRequest() {
        return replaceTokens(SALES_TEAM_ALL_CODE_URL);
    }

    public String getSalesDetailRequest() {
        return replaceTokens(SALES_TEAM_DISPLAY_URL);
    }

    public String getRepurchaseRequest() {
        return replaceTokens(REPURCHASE_LIST_URL);
    }

    public String getInoviceRequest() {
        return replaceTokens(REPURCHASE_INVOICE_URL);
    }

    public String getRegistrationRequest() {
        return replaceTokens(NEW_REGISTRATION_URL);
    }

    public String getProfileRequest() {
        return replaceTokens(PROFILE_URL);
    }

    public String getProfileEditRequest() {
        return replaceTokens(EDIT_PROFILE_URL);
    }

    public String getMyDirectsUrl() {
        return replaceTokens(MY_DIRECTS_URL);
    }

    public String getRepGenealogyAllCodeUrl() {
        return replaceTokens(REP_GENEALOGY_ALL_CODE_URL);
    }

    public String getRepGenealogyDisplayUrl() {
        return replaceTokens(REP_GENEALOGY_DISPLAY_URL);
    }

    public String getAllClubIdUrl() {
        return replaceTokens(ALL_CLUB_ID_URL);
    }

    public String getAllClubIdDetailUrl() {
        return replaceTokens(ALL_CLUB_ID_DETAIL_URL);
    }
    public String getAllContactdetails() {
        return replaceTokens(CONTACTUS_URL);
    }

    public String getVideoListRequest() {
        return replaceTokens(VIDEO_LIST_URL);
    }

    private static String replaceTokens(String url, String... templates) {
        HashMap<String, String> tokens = new HashMap<String, String>();
        for (int i = 0; i < templates.length - 1; ) {
            tokens.put(templates[i++], templates[i]);
        }
        // The reluctant .+? makes <a>/<b> yield two matches, a and b, instead of one greedy match
        // a>/<b.
        Matcher matcher = mPattern.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String replacement = tokens.get(matcher.group(1));
            // A placeholder with no value is skipped, and appendTail later copies it verbatim, so
            // unknown <names> stay in the result.
            if (replacement != null) {
                matcher.appendReplacement(sb, "");
                // The value is appended directly instead of being passed to appendReplacement, so
                // a $ or \ in it is not read as a group reference.
                sb.append(replacement);
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }


    /**
     * Parses the string as a URL and rebuilds it with the multi-argument URI constructor, which
     * percent-quotes characters that are illegal in each part; for example, a path a b.php becomes
     * a%20b.php. getPort returns -1 when no port is written, and URI treats -1 as no port.
     */
    private String encodeUrl(String url) {
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        URI uri = null;
        try {
            uri = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri.toString();
    }
    /**
     * Unlike the getters above, these return their constants directly without replaceTokens; the
     * result is the same because none of them contain placeholders.
     */
    public static String getAgreementCheckUrl(){
        return AGREEMENT_CHECK_URL;
    }

    public static String getDisplayImageUrl(){
        return DISPLAY_IMAGE_URL;
    }

    public static String getNewRegistrationFormUrl(){
        return NEW_REGISTRATION_FORM_URL;
    }
    public static String getGetBankDetailsUrl(){
        return GET_BANK_DETAILS_URL;
    }

    public static String getFran_PRODUCT_PAYMENT_URL(){
        return Fran_PRODUCT_PAYMENT_URL;
    }

    public static String getFran_PRODUCT_CHECKOUT_URL(){
        return Fran_PRODUCT_CHECKOUT_URL;
    }

    public static String getFran_PRODUCT_PAYMENTMADE_URL(){
        return Fran_PRODUCT_PAYMENTMADE_URL;
    }

    public static String getChkGiftcardUrl(){
        return CHK_GIFTCARD_URL;
    }

    public static String getRegisterGiftcardUrl(){
        return REGISTER_GIFTCARD_URL;
    }

    public static String getGIFTCARD_Report_URL(){
        return GIFTCARD_Report_URL;
    }

    public static String getChangepasswordUrl(){
        return CHANGEPASSWORD_URL;
    }

    public static String getRedemptionbalanceUrl(){
        return REDEMPTIONBALANCE_URL;
    }

    public static String getGetkycimagesUrl(){
        return GETKYCIMAGES_URL;
    }

    public static String getUploadkycimagesUrl(){
        return UPLOADKYCIMAGES_URL;
    }

}
