/*
 * Runs the consent flow of Google's User Messaging Platform for the game SDK and reports every
 * outcome to CMPSdk.onGDPRShowed. init stores the activity and builds the shared request
 * parameters. When debugging, those parameters force an EEA geography and a hashed test device id.
 * init then starts an early consent-info update. startGDPR and updateGDPR reuse that update when
 * hasRequestedConsentInfo is set, or request one first, before showing the consent form or the
 * privacy-options form. All consent state is static, so every instance and every static callback
 * reads the same ConsentInformation and flag, and init must run before any other entry point.
 */
package com.tellerio.gamesdk.cmp.admobadapter;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.tellerio.gamesdk.core.cmp.CMPSdk;
import com.tellerio.gamesdk.core.cmp.ICMPManager;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import holder.BannerAdLibHolder;

public class AdmobCmpManager implements ICMPManager {
    /**
     * Returns the object kept in BannerAdLibHolder.instance; no new manager is created here.
     */
    public static AdmobCmpManager getInstance() {
        return BannerAdLibHolder.instance;
    }

    /**
     * Set by init and used for every UMP call and every runOnUiThread. It is null until init runs,
     * which startGDPR and updateGDPR check before doing anything.
     */
    public Activity activity = null;
    /**
     * Set true by init when isDebug is passed. Nothing here sets it back to false, so once on it
     * stays on and isGDPRCountry keeps returning true.
     */
    public static boolean debugMode;
    /**
     * Upper-case MD5 hex of ANDROID_ID, filled only in debug init and handed to UMP as the test
     * device id. It is empty if hashing fails.
     */
    public static String hashedDeviceId = "";
    /**
     * Set only inside the success callbacks of requestConsentInfoUpdate. When it is true, the
     * start and update flows skip a new request and go straight to their form.
     */
    public static boolean hasRequestedConsentInfo;
    /**
     * Static so the static form callbacks can call canRequestAds. It is assigned in init and
     * fetched again right before each deferred request.
     */
    public static ConsentInformation consentInformation;
    /**
     * Built once in init and reused by every consent-info request; null before init.
     */
    public static ConsentRequestParameters requestParameters;

    /**
     * Shows the consent form only when UMP reports one is needed. The library then calls
     * onStartFormResult, with a null error on success.
     */
    public final void loadConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this.activity,
                AdmobCmpManager::onStartFormResult
        );
    }

    /**
     * Start flow: logs gdpr_start_form first, then either reuses the earlier consent-info update
     * or performs one before loading the form.
     */
    public final void requestConsentAndLoadForm() {
        Log.d("GdprManager", "requestConsentInfoUpdate: 进入GdprCmpManager");

        // 记录Firebase事件：开始请求GDPR表单
        FirebaseManager.logNullParamEvent("gdpr_start_form");

        // Keeps the UMP calls on the main thread. When startGDPR already posted here from the UI
        // thread, Android runs this block at once instead of queueing it.
        this.activity.runOnUiThread(() -> {
            // init's early update already succeeded, so a second network request is avoided.
            if (hasRequestedConsentInfo) {
                Log.d("GdprManager", "requestConsentInfoUpdate: Already requested, directly loading form");
                loadConsentFormIfRequired();
                return;
            }

            Log.d("GdprManager", "requestConsentInfoUpdate: Not yet requested, calling requestConsentInfoUpdate first");
            // Fetched again so the static callbacks read the object this request updates.
            consentInformation = UserMessagingPlatform.getConsentInformation(this.activity);

            // On success the flag is set before the form loads, so later start and update calls
            // skip this request. On failure onStartFormLoadError reports the error without showing
            // any form.
            consentInformation.requestConsentInfoUpdate(
                    this.activity,
                    requestParameters,
                    () -> {
                        hasRequestedConsentInfo = true;
                        loadConsentFormIfRequired();
                    },
                    AdmobCmpManager::onStartFormLoadError
            );
        });
    }

    /**
     * Order matters here. The activity is stored first. The hashed id is computed before the debug
     * settings read it. consentInformation is fetched before requestConsentInfoOnInit uses it.
     */
    @Override
    public void init(Activity activity, boolean isDebug) {
        Log.e("GdprManager", "初始化GDPR");

        this.activity = activity;
        if (isDebug) {
            debugMode = true;
            // The device's ANDROID_ID is MD5-hashed and hex-encoded to form the test device id.
            String androidId = Settings.Secure.getString(
                    activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String deviceId;
            try {
                MessageDigest mdEnc = MessageDigest.getInstance("MD5");
                mdEnc.update(androidId.getBytes());
                StringBuilder builder = new StringBuilder();
                for (byte b : mdEnc.digest()) {
                    // Java bytes are signed, so byte -1 becomes 255 and prints "ff". Byte 10 stays
                    // 10 and gets a leading "0", giving "0a". Every byte therefore yields two
                    // digits, so 16 digest bytes give 32 characters, later upper-cased to "FF",
                    // "0A".
                    int num = b;
                    if (num < 0) num += 256;
                    if (num < 16) builder.append("0");
                    builder.append(Integer.toHexString(num));
                }
                deviceId = builder.toString().toUpperCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // With no MD5 provider, the test device id ends up empty.
                deviceId = "";
            }
            Log.i("GdprManager", "ANDROID_ID:" + deviceId);
            hashedDeviceId = deviceId;
        }
        consentInformation = UserMessagingPlatform.getConsentInformation(this.activity);
        // Tests the static debugMode, not isDebug, so debug settings from an earlier debug init
        // still apply on a later non-debug init.
        if (debugMode) {
                // The debug geography makes UMP treat the device as if it were in the EEA, so the
                // consent form can appear anywhere during testing.
                ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this.activity.getApplicationContext())
                    //设置测试环境。
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(hashedDeviceId)//设置哈希过的id
                    .build();

            requestParameters = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(debugSettings)//设置调试设置对象
                    .build();
        } else {
            // Same parameters as the debug branch, only without debug settings; under-age tagging
            // is false in both.
            requestParameters = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        // Request consent info update on init
        requestConsentInfoOnInit();
    }

    @Override
    public boolean isGDPRCountry() {
        // Debug模式下始终返回true，方便测试
        if (debugMode) {
            return true;
        }

        // When not in debug mode, UMP's status decides the answer: both REQUIRED and UNKNOWN count
        // as a GDPR country.
        if(consentInformation != null) {
            ConsentInformation.PrivacyOptionsRequirementStatus status =
                    consentInformation.getPrivacyOptionsRequirementStatus();

            // Example: before any update has completed the status is UNKNOWN, which is not
            // NOT_REQUIRED, so this returns true.
            return status != ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
        // Before init fetches consentInformation, the answer is false.
        return false;
    }

    // Request consent info update on init
    public final void requestConsentInfoOnInit() {
        // Needs both values from init. Otherwise it only logs, the flag stays false, and the next
        // start or update makes its own request.
        if (activity != null && requestParameters != null) {
            this.activity.runOnUiThread(() -> {
                Log.d("GdprManager", "requestConsentInfoUpdateOnInit: Requesting consent info update on init");

                // Uses the ConsentInformation fetched in init. Success only sets the flag and
                // shows no form. Failure is only logged, so the next start or update retries the
                // request.
                consentInformation.requestConsentInfoUpdate(
                        this.activity,
                        requestParameters,
                        () -> {
                            hasRequestedConsentInfo = true;
                            Log.d("GdprManager", "requestConsentInfoUpdateOnInit: Success, mHasRequestedConsentInfo = true");
                        },
                        requestConsentError -> {
                            Log.w("GdprManager", "requestConsentInfoUpdateOnInit error: " + requestConsentError.getErrorCode() + ": " + requestConsentError.getMessage());
                        }
                );
            });
        } else {
            Log.e("GdprManager", "requestConsentInfoUpdateOnInit: Activity or params is null");
        }
    }

    /**
     * Always shows the privacy-options form, without checking whether it is required; the result
     * goes to onPrivacyFormResult.
     */
    public final void showPrivacyOptionsForm() {
        UserMessagingPlatform.showPrivacyOptionsForm(
                this.activity,
                AdmobCmpManager::onPrivacyFormResult
        );
    }

    @Override
    @Deprecated
    public int getAdLevels() {
        // A fixed value that does not depend on the consent state.
        return 2;
    }

    @Override
    public void setURL(String privacyUrl, String termsUrl) {
        // Both URLs are ignored; the UMP form is not configured from here.
        Log.e("GdprManager", "setURL is not used in Admob CMP Manager.");
    }

    @Override
    public void startGDPR() {
        // Guards against startGDPR being called before init has stored an activity.
        if (this.activity == null) {
            Log.e("GdprManager", "startGDPR: GDPRSDK is not inited");
            return;
        }
        this.activity.runOnUiThread(() -> {
            Log.d("GdprManager", "startGDPR: Executing CMP flow");
            requestConsentAndLoadForm();
        });
    }

    @Override
    public boolean getHasInitAd() {
        // Always false in this implementation.
        return false;
    }

    @Override
    public void updateGDPR() {
        // Outside GDPR regions nothing happens and CMPSdk gets no callback. In debug mode
        // isGDPRCountry is always true, so this path always continues.
        if (this.activity == null || !this.isGDPRCountry()) {
            return;
        }

        // 记录Firebase事件：GDPR更新表单
        FirebaseManager.logNullParamEvent("gdpr_update_form");

        this.activity.runOnUiThread(() -> {
            // The consent info is already current, so the privacy-options form can open at once.
            if (hasRequestedConsentInfo) {
                Log.d("GdprManager", "updateGDPR: Already requested, showing privacy options form");
                showPrivacyOptionsForm();
                return;
            }

            Log.d("GdprManager", "updateGDPR: requestConsentInfoUpdate not called yet, calling first");
            consentInformation = UserMessagingPlatform.getConsentInformation(this.activity);
            // Success sets the flag and then shows privacy options. Failure goes to
            // onUpdateFormLoadError, which reports the error without showing a form.
            consentInformation.requestConsentInfoUpdate(
                    this.activity,
                    requestParameters,
                    () -> {
                        hasRequestedConsentInfo = true;
                        Log.d("GdprManager", "updateGDPR: requestConsentInfoUpdate success, now showing privacy options form");
                        showPrivacyOptionsForm();
                    },
                    AdmobCmpManager::onUpdateFormLoadError
            );
        });
    }

    /**
     * Both branches report whatever canRequestAds currently returns. The error code is 0 when the
     * form flow succeeded, otherwise the FormError code. gdpr_start_form_finish is logged in
     * either case.
     */
    public static void onStartFormResult(FormError loadAndShowError) {
        Log.d("GdprManager", "启动CMP弹窗, canRequest is " + consentInformation.canRequestAds());
        if (loadAndShowError != null) {
            Log.w("GdprManager", loadAndShowError.getErrorCode() + ": " + loadAndShowError.getMessage());
        }

        // 记录Firebase事件：GDPR表单完成回调
        FirebaseManager.logNullParamEvent("gdpr_start_form_finish");

        if(loadAndShowError == null) {
            //获得是否有权限调用广告
            boolean canRequestAds = consentInformation.canRequestAds();
            Log.d("GdprManager", "onGDPRComplete: 完成GDPR操作");
            CMPSdk.onGDPRShowed(canRequestAds, 0);
        }else {
            //获得是否有权限调用广告
            boolean canRequestAds = consentInformation.canRequestAds();
            int errorCode = loadAndShowError.getErrorCode();
            Log.d("GdprManager", "onGDPRComplete: 完成GDPR操作");
            CMPSdk.onGDPRShowed(canRequestAds, errorCode);
        }

    }

    /**
     * Reports the same way as onStartFormResult. On error it also logs a
     * gdpr_update_form_exception event before reporting the FormError code.
     */
    public static void onPrivacyFormResult(FormError loadAndShowError) {
        Log.d("GdprManager", "updateGDPR: Privacy options form completed");

        // 记录Firebase事件：GDPR更新表单完成回调
        FirebaseManager.logNullParamEvent("gdpr_update_form_finish");

        if(loadAndShowError == null) {
            //获得是否有权限调用广告
            boolean canRequestAds = consentInformation.canRequestAds();
            Log.d("GdprManager", "onGDPRComplete: 完成GDPR操作");
            CMPSdk.onGDPRShowed(canRequestAds, 0);
        }else {
            Log.w("GdprManager", "Privacy options form error: " + loadAndShowError.getErrorCode() + ": " + loadAndShowError.getMessage());

            // 记录Firebase事件：GDPR更新表单异常
            FirebaseManager.logNullParamEvent("gdpr_update_form_exception");

            //获得是否有权限调用广告
            boolean canRequestAds = consentInformation.canRequestAds();
            int errorCode = loadAndShowError.getErrorCode();
            Log.d("GdprManager", "onGDPRComplete: 完成GDPR操作");
            CMPSdk.onGDPRShowed(canRequestAds, errorCode);
        }
    }

    /**
     * The update flow's consent-info request failed, so no form was shown. CMPSdk still gets the
     * current canRequestAds together with the error code.
     */
    public static void onUpdateFormLoadError(FormError requestConsentError) {
        Log.w("GdprManager", "updateGDPR requestConsentInfoUpdate error: " + requestConsentError.getErrorCode() + ": " + requestConsentError.getMessage());

        // 记录Firebase事件：GDPR更新表单请求异常
        FirebaseManager.logNullParamEvent("gdpr_update_form_exception");

        //获得是否有权限调用广告
        boolean canRequestAds = consentInformation.canRequestAds();
        int errorCode = requestConsentError.getErrorCode();
        Log.d("GdprManager", "onGDPRComplete: 完成GDPR操作");
        CMPSdk.onGDPRShowed(canRequestAds, errorCode);
    }

    /**
     * The start flow's consent-info request failed and no form was shown. The error code and
     * current canRequestAds are reported just as in the update flow.
     */
    public static void onStartFormLoadError(FormError requestConsentError) {
        Log.d("GdprManager", "未启动CMP弹窗, canRequest is " + consentInformation.canRequestAds());

        // 记录Firebase事件：GDPR表单请求异常
        FirebaseManager.logNullParamEvent("gdpr_start_form_exception");

        Log.w("GdprManager", requestConsentError.getErrorCode() + ": " + requestConsentError.getMessage());

        //获得是否有权限调用广告
        boolean canRequestAds = consentInformation.canRequestAds();
        int errorCode = requestConsentError.getErrorCode();
        Log.d("GdprManager", "onGDPRComplete: 完成GDPR操作");
        CMPSdk.onGDPRShowed(canRequestAds, errorCode);
    }
}
