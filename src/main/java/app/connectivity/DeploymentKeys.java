/*
 * Obtains, validates and caches a deployment key, and reports each outcome through local
 * broadcasts. registerKey posts an SDK key to the registration endpoint through
 * fetchDeploymentKey. runCheckAsync queues a DeploymentKeyCheckTask on the SDK executor; the task
 * runs an offline checksum test and then the online checkDeploymentKey, and stores the key when
 * both pass. Shared state lives in static fields: the last validated key, an expiration time in
 * seconds that is loaded lazily from ConfigStore, a chained error-code string, and a flag that
 * damps repeated expiry rechecks. Persisted values go through ConfigStore under fixed keys.
 */
package app.connectivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welnevo.sdk.framework.TUException;
import com.welnevo.sdk.framework.TUSdk;
import com.welnevo.sdk.framework.TUSdkControl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DeploymentKeys {
    /**
     * The key that last passed the online check. Together with an unexpired expirationTime, it
     * lets checkDeploymentKey return true without a request. It stays empty until the first
     * success.
     */
    public static String validatedKey = "";

    static {
        TestSize testSize = AppConfig.testSize;
    }

    // -16384 marks the expiration time as not yet loaded from storage
    public static long expirationTime = -16384L;

    /**
     * Failure paths pass the current value plus a new numeric code to recordErrorCode, so codes
     * build up as a chain. A successful online check clears it, and so does a well-formed key from
     * fetchDeploymentKey.
     */
    public static String lastErrorCode = "";
    /**
     * recordErrorCode replaces the stored code only while the existing string is at most this many
     * characters long.
     */
    public static int maxErrorCodeLength = 41;
    /**
     * Set when isDeploymentKeyExpired starts an async recheck. The next call to that method sees
     * it, returns false and clears it.
     */
    public static boolean checkInProgress = false;

    public static String getLastErrorCode() {
        return lastErrorCode;
    }

    // Save last check timestamp
    public static void saveLastCheckTime(Context context, long lastTime) {
        try {
            // The value is stored as a long under DK_LAST_TIME. Storage errors are logged and
            // swallowed, so callers carry on.
            ConfigStore.putLong(context, "DK_LAST_TIME", lastTime);
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR.low, "TURegistration", ex.getMessage(), ex);
        }
    }

    /**
     * Runs synchronously on the caller's thread. The request carries a null key and
     * fromRegistration true. The outcome is broadcast as "tusdk_14" with the request under extra
     * "tusdk_15". If anything throws, nothing is broadcast.
     */
    public static void registerKey(Context context, String sdkKey, String oemDefinedId) {
        DeploymentKeyRequest deploymentKeyRequest = new DeploymentKeyRequest(context, (String) null, sdkKey, false, oemDefinedId, true, false);
        try {
            String fetchedKey = fetchDeploymentKey(context, sdkKey, oemDefinedId);
            TestSize testSize = AppConfig.testSize;
            // fetchDeploymentKey returns "-32768" as its failure sentinel, so any other string is
            // treated as the received key.
            if (fetchedKey.equals("-32768")) {
                deploymentKeyRequest.success = false;
            } else {
                deploymentKeyRequest.success = true;
                deploymentKeyRequest.key = fetchedKey;
            }

            // Broadcast result
            LocalBroadcasts instance = LocalBroadcasts.getInstance(deploymentKeyRequest.context);
            Intent intent = new Intent("tusdk_14");
            intent.putExtra("tusdk_15", deploymentKeyRequest);
            instance.send(intent);
        } catch (Exception unused) {
        }
    }

    // Asynchronous API to run a DK check
    public static void runCheckAsync(Context context, String deploymentKey, boolean notify, boolean fromRegistration, boolean forced) {
        // Returns at once and the check runs on the TUSdk executor. If execute throws, for example
        // because the task is rejected, the check is skipped silently and no broadcast follows.
        DeploymentKeyRequest deploymentKeyRequest = new DeploymentKeyRequest(context, deploymentKey, (String) null, notify, (String) null, fromRegistration, forced);
        try {
            TUSdk.getExecutor().execute(new DeploymentKeyCheckTask(deploymentKeyRequest));
        } catch (Exception unused) {
        }
    }

    // Save the expired flag
    public static void saveExpiredFlag(Context context, boolean expired) {
        try {
            // Stored in the default (null) section as the text "true" or "false". readExpiredFlag
            // parses it back.
            ConfigStore.putString(context, (String) null, "GetDKExpired", String.valueOf(expired));
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR.low, "TURegistration", ex.getMessage(), ex);
        }
    }

    public static void recordErrorCode(String code) {
        Logger.log(LogLevel.WARNING.low, "TURegistration", "Token check failed with errorCode " + code, (Throwable) null);
        // The length tested is that of the existing value, not the incoming code. For example,
        // with 40 stored characters a 44-character chain is still stored. After that, 44 > 41, so
        // later codes are only logged until something resets lastErrorCode to "".
        if (lastErrorCode.length() <= maxErrorCodeLength) {
            lastErrorCode = code;
        }

    }

    /**
     * getExpirationTime is in seconds, so it is scaled to milliseconds for the comparison. For
     * example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
     */
    public static boolean isDeploymentKeyExpired(Context context) {
        boolean expired = true;
        long currentTimeMillis = System.currentTimeMillis();
        // While a recheck flag is set, this returns false and clears the flag, so the call after a
        // recheck starts reports "not expired" even if the time has passed. Only when the flag is
        // clear and the time has passed does it notify TUSdkControl, start an async notifying
        // recheck, and return true.
        if (checkInProgress || currentTimeMillis <= getExpirationTime(context) * 1000) {
            checkInProgress = false;
            return false;
        } else {
            if (!checkInProgress) {
                // The flag is set before the async check is queued, so a call that overlaps it
                // sees the flag.
                checkInProgress = true;
                TUSdkControl.onDeploymentKeyExpired(context);
                runCheckAsync(context, TUSdk.deploymentKey, true, false, false);
            }
            return expired;
        }
    }

    /**
     * Performs blocking network I/O, so Android requires it to run off the main thread. It returns
     * true only on the cached fast path, or on a 200 response with valid time tolerance, an
     * unexpired salt, a verified signature and a body containing "pass".
     */
    public static boolean checkDeploymentKey(Context context, String deploymentKey) {
        long expirationTime = getExpirationTime(context);
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        if (validatedKey.equals(deploymentKey) && expirationTime >= currentTimeMillis) {
            return true;
        }
        boolean result = false;
        boolean shouldResetDeploymentKey = false;
        BufferedReader br2 = null;
        try {
            // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
            String encodedParams = String.format(Locale.ENGLISH, "deploymentKey=%s&credentialVersion=%d&algorithmVersion=%d&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d",
                    deploymentKey,
                    Integer.valueOf(4),
                    Integer.valueOf(1),
                    VersionInfo.getVersionCode(context, (String) null),
                    Build.VERSION.RELEASE,
                    "12.3.6",
                    Integer.valueOf(Build.VERSION.SDK_INT));

            URL url = new URL(ServiceUrls.get(context).getDeploymentKeyUrl() + "?" + encodedParams);

            URLConnection connection = url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_TOKEN");

            int responseCode;
            // HttpsURLConnection extends HttpURLConnection, so both branches behave the same. A
            // scheme other than HTTP(S) fails the cast, and the generic catch below logs it
            // without recording a code.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setRequestMethod("GET");
                responseCode = ((HttpsURLConnection) connection).getResponseCode();
            } else {
                ((HttpURLConnection) connection).setRequestMethod("GET");
                responseCode = ((HttpURLConnection) connection).getResponseCode();
            }

            // Only 200, 400, 403 and other 4xx codes are handled. A 5xx or other status falls
            // through with no error code and a result of false.
            if (responseCode == 200) {
                // getDate returns the Date header in milliseconds, or 0 when it is absent. It is
                // converted to seconds to compare against the local clock.
                long serverTime = connection.getDate() / 1000;
                String encodedSalt = connection.getHeaderField("uTimeSecondsSalt");

                boolean saltExpired = false;
                boolean toleranceValid = false;

                // With no salt header, toleranceValid stays false, so that 200 response is handled
                // as a tolerance failure.
                if (encodedSalt != null) {
                    // The salt header carries the new expiration time in seconds
                    expirationTime = Long.parseLong(StringCodec.decode(encodedSalt));
                    currentTimeMillis = System.currentTimeMillis() / 1000;

                    saltExpired = expirationTime < currentTimeMillis;

                    // Example: local 1000 s, server 1030 s and a tolerance of 60 give a difference
                    // of 30 < 60, which is valid. A missing Date header makes serverTime 0, so
                    // this passes only if timeTolerance exceeds the current epoch seconds.
                    long timeDifference = Math.abs(currentTimeMillis - serverTime);
                    long toleranceLimit = TUSdk.getSettings().timeTolerance;

                    toleranceValid = timeDifference < toleranceLimit;
                }

                if (!toleranceValid) {
                    recordErrorCode(lastErrorCode + String.valueOf(5197));
                    // The tolerance failure is persisted only when TimestampChecker returns 2 for
                    // the current configuration. The error code is recorded either way.
                    if (TimestampChecker.check(TUSdk.getConfiguration()) == 2) {
                        Logger.log(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Delta Timestamp Error", (Throwable) null);
                        saveTimeToleranceFailure(context, true);
                    }
                } else if (saltExpired) {
                    Logger.log(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Timestamp Expired", (Throwable) null);
                    recordErrorCode(lastErrorCode + String.valueOf(4896));
                } else {
                    // The body is read only after both time checks pass.
                    InputStream inputStream = connection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    br2 = new BufferedReader(inputStreamReader);


                    String line;

                    StringBuilder responseBuilder = new StringBuilder();

                    // readLine drops line terminators, so the text verified and parsed below is
                    // the body with its newlines removed.
                    while ((line = br2.readLine()) != null) {
                        responseBuilder.append(line);
                    }

                    String response = responseBuilder.toString();
                    String signature = connection.getHeaderField("Signature");

                    // The signature check covers the joined body, the key, the still-encoded salt
                    // header and the Signature header, which is null if the header is absent.
                    boolean isSignatureValid = CertificateUtils.verifySignature(response, deploymentKey, encodedSalt, signature);

                    if (isSignatureValid) {
                        // This is a plain substring test on the body, not a parsed JSON field.
                        boolean isPass = response.contains("pass");

                        if (isPass) {
                            String trimmedSdkIds;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String prioritizedSdkIds = ((JSONArray) jsonObject.get("prioritizedSdkIds")).toString();
                                // JSONArray.toString gives text such as ["a","b"]. Dropping the
                                // first and last characters leaves "a","b" with the quotes kept. A
                                // missing or non-array field falls back to the stored
                                // InitializationSDKIdList.
                                trimmedSdkIds = prioritizedSdkIds.substring(1, prioritizedSdkIds.length() - 1);
                            } catch (Exception e) {
                                trimmedSdkIds = ConfigStore.getString(context, ConfigStore.getSection(context), "InitializationSDKIdList");
                            }
                            ConfigStore.putString(context, ConfigStore.getSection(context), "PrioritySDKIdList", trimmedSdkIds);
                            ConfigStore.commit(context);

                            // Clears the check timestamp that the 4xx reset path below sets to the
                            // current milliseconds.
                            ConfigStore.setCheckTimestamp(context, "");

                            // Caches the key, and then the expiry in memory and storage, so the
                            // next call with the same key before expiry takes the fast path.
                            // currentTimeMillis holds seconds at this point, so DK_LAST_TIME is
                            // stored in seconds.
                            validatedKey = deploymentKey;

                            lastErrorCode = "";
                            saveExpirationTime(context, expirationTime);
                            saveExpiredFlag(context, false);
                            saveLastCheckTime(context, currentTimeMillis);

                            result = true;
                        } else {
                            recordErrorCode(lastErrorCode + String.valueOf(9508));
                        }
                    } else {
                        Logger.log(LogLevel.INFO.high, "TURegistration", "DK check signature mismatch", (Throwable) null);
                        recordErrorCode(lastErrorCode + String.valueOf(9518));
                    }
                }
            } else if (responseCode == 403) {
                Logger.log(LogLevel.INFO.high, "TURegistration", "DK Check Server Error 403", (Throwable) null);
                recordErrorCode(lastErrorCode + String.valueOf(5112));
                // Only the 400, 403 and other 4xx responses schedule the reset after the try
                // block. Transport exceptions and signature or time failures do not.
                shouldResetDeploymentKey = true;
            } else if (responseCode == 400) {
                Logger.log(LogLevel.INFO.high, "TURegistration", "DK Check Error - incorrect param", (Throwable) null);
                recordErrorCode(lastErrorCode + String.valueOf(5113));
                shouldResetDeploymentKey = true;
            } else if (responseCode > 400 && responseCode < 500) {
                Logger.log(LogLevel.INFO.high, "TURegistration", "DK Check Error - server error", (Throwable) null);
                recordErrorCode(lastErrorCode + String.valueOf(5114));
                shouldResetDeploymentKey = true;
            }
        } catch (MalformedURLException e2) {
            Logger.log(LogLevel.WARNING.low, "TURegistration", "Deployment Key Check Error: " + e2.getMessage(), e2);
            recordErrorCode(lastErrorCode + String.valueOf(5636));
        } catch (UnknownHostException e4) {
            Logger.log(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Error: " + e4.getMessage(), e4);
            recordErrorCode(lastErrorCode + String.valueOf(5651));
        } catch (IOException e5) {
            Logger.log(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Unknown Server Error: " + e5.getMessage(), e5);
            recordErrorCode(lastErrorCode + String.valueOf(5668));
        } catch (TUException e6) {
            Logger.log(LogLevel.WARNING.low, "TURegistration", "Deployment Key Check Error: " + e6.getMessage(), e6);
            recordErrorCode(lastErrorCode + String.valueOf(5686));
        } catch (Exception e7) {
            Logger.log(LogLevel.ERROR.low, "TURegistration", "Exception in DK Check: " + e7.getMessage(), e7);
        } finally {
            // Closing the reader also closes the wrapped response stream.
            if (br2 != null) {
                try {
                    br2.close();
                } catch (Exception e3) {
                    ExceptionLogger.log(e3, StringBuilderFactory.create("DK Check Error while closing BR: "), LogLevel.WARNING.low, "TURegistration", e3);
                }
            }
        }
        // Marks the key expired. If more than one pending entry exists, it stamps the check time
        // in milliseconds and empties the pending list.
        if (shouldResetDeploymentKey) {
            saveExpiredFlag(context, shouldResetDeploymentKey);
            if (ConfigStore.getPendingList(context).size() > 1) {
                ConfigStore.setCheckTimestamp(context, String.valueOf(System.currentTimeMillis()));
                ConfigStore.setPendingList(context, new ArrayList<>());
                ConfigStore.commit(context);
            }
        }
        return result;
    }

    /**
     * Sends the parameters as a POST body with 10 s connect and read timeouts. It returns the key
     * from a response header on a 200 with a well-formed value, and "-32768" in every other case.
     */
    public static String fetchDeploymentKey(Context context, String sdkKey, String referrer) {
        BufferedWriter bufferedWriter = null;
        String deploymentKey = "";
        OutputStream outputStream = null;
        boolean keyReceived = false;
        HttpURLConnection httpURLConnection = null;
        try {
            String format = String.format(Locale.ENGLISH, "%s?os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d", ServiceUrls.get(context).getRegistrationUrl(), Build.VERSION.RELEASE, "12.3.6", Integer.valueOf(Build.VERSION.SDK_INT));
            URL url = new URL(format);
            // Both branches produce an HttpURLConnection. A non-HTTP protocol fails the cast,
            // which ends up in the generic catch with code 1869.
            if (url.getProtocol().toLowerCase().equals("https")) {
                httpURLConnection = (HttpsURLConnection) url.openConnection();
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            boolean keyValid = true;
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_TOKEN");
            httpURLConnection.setRequestMethod("POST");

            String format2;
            // A null referrer selects the registrationKey form. Otherwise the body sends apiKey,
            // the app's package name and the referrer.
            if (referrer == null) {
                format2 = String.format(Locale.ENGLISH, "registrationKey=%s", new Object[]{sdkKey});
            } else {
                format2 = String.format(Locale.ENGLISH, "apiKey=%s&packageName=%s&referrer=%s", new Object[]{sdkKey, context.getPackageName(), referrer});
            }
            String format3 = String.format(Locale.ENGLISH, "%s&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s", new Object[]{format2, VersionInfo.getVersionCode(context, (String) null), Build.VERSION.RELEASE, "12.3.6"});
            outputStream = httpURLConnection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(format3);
            // The body is written and the streams are closed before connect and getResponseCode.
            // The finally block closes them again, which Closeable allows with no effect.
            bufferedWriter.close();
            outputStream.close();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200) {

                // If the header is missing, getHeaderField returns null and the regex call throws
                // a NullPointerException. The generic catch turns that into code 1869.
                deploymentKey = httpURLConnection.getHeaderField(StringCodec.decode("VFVURUxBLURFUExPWU1FTlRLRVk="));
                // Expects three alphanumeric groups joined by hyphens; empty groups are allowed.
                // For example, "ab1-c2-3d" and "--" match, but "ab-cd" does not. This is the same
                // three-part shape DeploymentKeyCheckTask splits on.
                if (deploymentKey.matches("[0-9a-zA-Z]*-[0-9a-zA-Z]*-[0-9a-zA-Z]*")) {
                    lastErrorCode = "";
                } else {
                    recordErrorCode(lastErrorCode + String.valueOf(1808));
                    keyValid = false;
                }

                // The input stream is opened only so it can be closed and release the connection.
                httpURLConnection.getInputStream().close();
                keyReceived = keyValid;
            } else if (responseCode == 403) {
                recordErrorCode(lastErrorCode + String.valueOf(5103));
                // getErrorStream returns null when there is no error body. In that case this
                // throws, and the generic catch appends 1869 after 5103.
                httpURLConnection.getErrorStream().close();
            } else {
                Logger.log(LogLevel.WARNING.low, "TURegistration", "Registration Error Unknown server error:" + responseCode, (Throwable) null);
                recordErrorCode(lastErrorCode + String.valueOf(5177));
                httpURLConnection.getErrorStream().close();
            }
        } catch (MalformedURLException ex) {
            Logger.log(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + ex.getMessage(), ex);
            recordErrorCode(lastErrorCode + String.valueOf(1836));
        } catch (UnknownHostException ex) {
            Logger.log(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + ex.getMessage(), ex);
            recordErrorCode(lastErrorCode + String.valueOf(1851));
        } catch (IOException ex) {
            Logger.log(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + ex.getMessage(), ex);
            recordErrorCode(lastErrorCode + String.valueOf(1868));
        } catch (Exception ex) {
            Logger.log(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + ex.getMessage(), ex);
            recordErrorCode(lastErrorCode + String.valueOf(1869));
        } finally {
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception ex) {
                    Logger.log(LogLevel.WARNING.low, "TURegistration", ex.getMessage(), ex);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    Logger.log(LogLevel.WARNING.low, "TURegistration", ex.getMessage(), ex);
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception ex) {
                    ExceptionLogger.log(ex, StringBuilderFactory.create("Error while retrieving DK: "), LogLevel.WARNING.low, "TURegistration", ex);
                }
            }
        }
        // keyReceived is true only after a 200 response whose header value matched the key
        // pattern.
        if (keyReceived) {
            return deploymentKey;
        }
        TestSize testSize = AppConfig.testSize;
        return "-32768";
    }

    /**
     * -16384 means the value has not been loaded yet. A missing, empty or unparsable stored value
     * becomes 0, which any current time exceeds, so the key counts as expired. After the first
     * call the cached field is used until saveExpirationTime replaces it.
     */
    public static long getExpirationTime(Context context) {
        long storedTime = expirationTime;
        TestSize testSize = AppConfig.testSize;
        if (storedTime == -16384) {
            long parsedTime;
            try {
                String string = ConfigStore.getString(context, (String) null, "GetDKExpirationTime");
                if (string == null || string.equals("")) {
                    parsedTime = 0;
                } else {
                    parsedTime = Long.parseLong(string);
                }
            } catch (Exception ex) {
                Logger.log(LogLevel.ERROR.low, "TURegistration", ex.getMessage(), ex);
                parsedTime = 0;
            }
            expirationTime = parsedTime;
        }
        return expirationTime;
    }

    public static void saveExpirationTime(Context context, long newExpirationTime) {
        try {
            // The in-memory value changes before the storage write, so it still takes effect if
            // the write throws.
            expirationTime = newExpirationTime;
            ConfigStore.putString(context, (String) null, "GetDKExpirationTime", String.valueOf(newExpirationTime));
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR.low, "TURegistration", ex.getMessage(), ex);
        }
    }

    public static void saveTimeToleranceFailure(Context context, boolean failure) {
        try {
            // Stored as text in the default section. readTimeToleranceFailure parses it back.
            ConfigStore.putString(context, (String) null, "TimeToleranceFailure", String.valueOf(failure));
        } catch (Exception ex) {
            Logger.log(LogLevel.WARNING.high, "TURegistration", ex.getMessage(), ex);
        }
    }

    /**
     * A missing value yields false. A stored value is parsed with Boolean.valueOf, so anything
     * other than "true" in any case is false. If ConfigStore throws, this returns true.
     */
    public static boolean readExpiredFlag(Context context) {
        boolean expired = true;
        try {
            String string = ConfigStore.getString(context, (String) null, "GetDKExpired");
            if (string != null) {
                expired = Boolean.valueOf(string).booleanValue();
            } else {
                expired = false;
            }
        } catch (Exception unused) {
        }
        return expired;
    }

    /**
     * Returns the stored seconds value, or -32768 when the stored value is 0 or reading throws.
     */
    public static long getLastCheckTime(Context context) {
        try {
            long lastTime = ConfigStore.getLong(context, "DK_LAST_TIME");
            if (lastTime != 0) {
                return lastTime;
            }
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR.low, "TURegistration", ex.getMessage(), ex);
        }
        TestSize testSize = AppConfig.testSize;
        return -32768;
    }

    /**
     * A missing value or a read error both yield false.
     */
    public static boolean readTimeToleranceFailure(Context context) {
        boolean failure = false;
        try {
            String string = ConfigStore.getString(context, (String) null, "TimeToleranceFailure");
            if (string != null) {
                failure = Boolean.valueOf(string).booleanValue();
            }
            return failure;
        } catch (Exception ex) {
            Logger.log(LogLevel.WARNING.high, "TURegistration", ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Runnable queued by runCheckAsync. It runs the offline checksum test, then the online check,
     * stores or removes the key, and broadcasts if the request asked for it.
     */
    public static final class DeploymentKeyCheckTask implements Runnable {
        public DeploymentKeyRequest request;

        public DeploymentKeyCheckTask(DeploymentKeyRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            Context context = this.request.context;
            String deploymentKey = this.request.key;
            String currentKey = DeploymentKeys.validatedKey;
            boolean success = false;
            // A null key records the code with a " DK is null" suffix, removes any stored key and
            // leaves success false.
            if (deploymentKey == null) {
                DeploymentKeys.recordErrorCode(DeploymentKeys.lastErrorCode + String.valueOf(6951) + " DK is null");
                ConfigStore.remove(context, "DeploymentKey");
            } else {
                boolean offlineCheckPassed = false;
                try {
                    // Example: "a-b-c" gives prefix "a", checksum "b" and last part "c". The
                    // checksum must match, ignoring case, the OfflineKeyCalculator result for "a",
                    // "c" and the package name.
                    String[] split = deploymentKey.split("-");
                    if (split.length != 3) {
                        DeploymentKeys.recordErrorCode(DeploymentKeys.lastErrorCode + String.valueOf(6851));
                    } else {
                        String prefix = split[0];
                        String checksum = split[1];
                        String expectedChecksum = OfflineKeyCalculator.compute(prefix, split[2], context.getPackageName());
                        offlineCheckPassed = checksum.toLowerCase().equals(expectedChecksum.toLowerCase());
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex, StringBuilderFactory.create("Offline_DK_Check failed: "), LogLevel.WARNING.low, "TURegistration", ex);
                }
                // An offline failure removes the stored key with no network call. An online
                // failure leaves the stored key as it is.
                if (!offlineCheckPassed) {
                    DeploymentKeys.recordErrorCode(DeploymentKeys.lastErrorCode + " " + String.valueOf(6757));
                    ConfigStore.remove(context, "DeploymentKey");
                } else if (DeploymentKeys.checkDeploymentKey(context, deploymentKey)) {
                    ConfigStore.putString(context, (String) null, "DeploymentKey", deploymentKey);
                    success = true;
                }
            }
            // The result is written into the request before the broadcast, so receivers of
            // "tusdk_12" read it from extra "tusdk_13".
            this.request.success = success;
            try {
                if (this.request.notify) {
                    LocalBroadcasts instance = LocalBroadcasts.getInstance(this.request.context);
                    Intent intent = new Intent("tusdk_12");
                    intent.putExtra("tusdk_13", this.request);
                    instance.send(intent);
                }
            } catch (Exception unused) {
            }
        }
    }

}
