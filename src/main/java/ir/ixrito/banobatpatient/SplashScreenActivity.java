/*
 * Shows the launch screen, asks the server for the latest published version and decides where the
 * app goes next. onCreate reads the installed versionName into localVersion and calls
 * RequestRemoteVersion, whose Volley reply feeds checkVersion. An older local version opens an
 * update dialog, while an equal or newer one, a 404 or an unreadable reply goes to
 * ContinueApplication, which after one second starts the welcome, login or main screen from stored
 * preferences. Connection and server failures swap the content for an error panel whose retry
 * button repeats the request. DownloadNewFile, downloadReceiver, Check_File_Status and
 * DownloadStatus share downloadManager, downloadReference and bar to enqueue an APK download,
 * catch its completion broadcast and hand the file to the package installer.
 */
package ir.ixrito.banobatpatient;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.ixrito.banobatpatient.authentication.JavaAuth.AuthUserActivity;
import ir.ixrito.banobatpatient.connection.NetChecker;
import ir.ixrito.banobatpatient.connection.VolleySingleton;
import ir.ixrito.banobatpatient.models.CurrentUser;
import ir.ixrito.banobatpatient.storage.AuthPreferences;
import ir.ixrito.banobatpatient.storage.MainPreferences;
import ir.ixrito.banobatpatient.utils.Config;
import ir.ixrito.banobatpatient.utils.Utils;
import ir.ixrito.permissionutils.PermissionManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import ir.ixrito.banobatpatient.utils.UrlHelper;

public class SplashScreenActivity extends AppCompatActivity {

    static String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Static reference reassigned on every onCreate, so it points to the most recently created
     * splash instance, until that one is destroyed.
     */
    public static AppCompatActivity splashActivity;
    /**
     * The view fields below are filled by ButterKnife.bind in onCreate. They are null before that
     * call and after the binding's unbind.
     */
    @BindView(R.id.splash_screen_content)
    View mSplashScreenContentLayout;
    @BindView(R.id.banobat_logo)
    ImageView mBanobatLogoImageView;
    @BindView(R.id.txt_version)
    TextView mVersionTextView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    /**
     * Panel toggled by showError. It is used together with btnRetry, whose click listener is
     * replaced on each failure.
     */
    @BindView(R.id.error_layout)
    View errorView;
    @BindView(R.id.img_error_icon)
    ImageView imgErrorIcon;
    @BindView(R.id.txt_error_title)
    TextView txtErrorTitle;
    @BindView(R.id.txt_error_description)
    TextView txtErrorDescription;
    @BindView(R.id.btn_retry)
    Button btnRetry;

    /**
     * Created in onCreate and read later inside ContinueApplication's delayed runnable, so it must
     * be set before any request is sent.
     */
    MainPreferences preferences;

    AuthPreferences mAuthPreferences;

    /**
     * Must be set before checkVersion runs. If the package lookup fails it stays empty, which
     * splits into one empty part that parseInt rejects.
     */
    String localVersion = "";
    /**
     * Set from the version reply: the path is HOST plus the reply's FilePath, and the name is
     * "vendor." + version + ".apk" (version 2.1 gives vendor.2.1.apk). DownloadNewFile uses the
     * name as the download title and destination file name.
     */
    String remoteFilePath = "";
    String remoteFileName = "";

    /**
     * Both are set by DownloadNewFile. downloadReference is the id returned by enqueue;
     * downloadReceiver compares each completion broadcast against it so that unrelated downloads
     * are ignored. It holds 0 until enqueue succeeds.
     */
    DownloadManager downloadManager;
    long downloadReference;

    /**
     * Non-cancelable progress dialog shown while the download runs. downloadReceiver dismisses it
     * when the matching download completes.
     */
    ProgressDialog bar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Must run before anything touches the bound views, such as mVersionTextView below and the
        // panels used in RequestRemoteVersion.
        ButterKnife.bind(this);

        splashActivity = this;
        preferences = new MainPreferences(this);
        mAuthPreferences = new AuthPreferences(this);

        // get the app version
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            // Flag 0 asks only for basic package info, which is enough to read versionName.
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            // versionName must contain only digits and dots, because checkVersion parses each
            // dot-separated part as an integer.
            localVersion = info.versionName;
            String versionText = getString(R.string.version_english) + " " + localVersion;
            mVersionTextView.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after the version label is set. If the lookup failed, localVersion is still empty
        // at this point.
        RequestRemoteVersion();
    }


    /**
     * Checks connectivity first: with no network, no request is sent and the offline error panel
     * is shown. Otherwise it hides the error panel, shows the spinner and sends a GET to HOST +
     * "/api/public/version/1". Each retry click calls this again and starts a fresh request.
     */
    private void RequestRemoteVersion() {
        boolean isConnectingToInternet = new NetChecker(SplashScreenActivity.this).isNetworkAvailable();
        if (isConnectingToInternet) {
            // show=false hides the error panel but leaves the content layout's visibility as it
            // is, so the next line makes the content visible.
            showError(false, 0, "", "");
            mSplashScreenContentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Volley delivers listener callbacks on the main thread, so the views can be changed
            // directly inside them.
            StringRequest request = new StringRequest(Request.Method.GET, UrlHelper.HOST + "/api/public/version/1", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Both keys are required. If either is missing, getString throws before
                        // remoteFilePath or remoteFileName is set.
                        String remoteVersion = jsonObject.getString("Version");
                        String remoteFile = jsonObject.getString("FilePath");

                        // FilePath is appended to HOST with no separator added, e.g. "/f/a.apk"
                        // yields HOST + "/f/a.apk".
                        remoteFilePath = UrlHelper.HOST + remoteFile;
                        Log.i("RemoteFilePath", remoteFilePath);
                        remoteFileName = "vendor." + remoteVersion + ".apk";

                        checkVersion(localVersion, remoteVersion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without a readable version is taken as no version, like a 404.
                        ContinueApplication();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    // A null networkResponse means no HTTP reply arrived, such as a timeout or
                    // dropped connection; any status but 404 is a failing server. Either way only a
                    // retry is offered.
                    if (error == null || error.networkResponse == null || error.networkResponse.statusCode != 404) {
                        showError(true, R.drawable.ic_help_black_24dp, "خطایی رخ داده است", "شروع برنامه با خطا مواجه شده است. لطفا دوباره تلاش نمایید");
                        // The listener is replaced on every failure, so one click starts exactly
                        // one new request.
                        btnRetry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RequestRemoteVersion();
                            }
                        });
                        return;
                    }

                    // Only a 404 reaches this point, and it is read as the server publishing no
                    // version.
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 404) {
                        //always run the application normally

                        ContinueApplication();
                    }
                }
            });

            // Initial timeout of 30000 ms per attempt, with Volley's default retry
            // count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    Config.RequestsTimeOut,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        } else {
            // Offline branch: no request is made, and the retry button re-runs the connectivity
            // check before trying again.
            showError(true, R.drawable.ic_signal_wifi_off_black_24dp, "خطا در اتصال به اینترنت!", "دستگاه شما به اینترنت متصل نمی باشد.");
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestRemoteVersion();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume. The same receiver object is unregistered either after the
        // installer is started or in onDestroy, where an unregister for a receiver that is not
        // registered throws and is caught.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Receives every download-complete broadcast and acts only when the id equals
     * downloadReference. The -1 used for a missing extra does not match an id returned by enqueue.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (referenceId == downloadReference) {
                // Within this instance, a matching id means DownloadNewFile ran and enqueue
                // succeeded, so bar has already been created and shown.
                bar.dismiss();
                Toast toast = Toast.makeText(SplashScreenActivity.this, "دانلود نسخه جدید به اتمام رسید", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
                // A completion broadcast does not mean success, so Check_File_Status queries the
                // actual status before installing.
                Check_File_Status(downloadReference);
            }
        }
    };

    private void checkVersion(String localVersion, String remoteVersion) {
        Log.i("LocalVersion", localVersion);
        Log.i("RemoteVersion", remoteVersion);

        // Compared part by part, a missing part read as 0, e.g. "1.6.3" is older than "1.7". Any
        // character other than a digit or dot makes parseInt throw NumberFormatException.
        String[] localParts = localVersion.split("\\."), remoteParts = remoteVersion.split("\\.");
        int localVer = 0, remoteVer = 0;
        // The loop stops at the first part that differs, leaving localVer and remoteVer holding
        // that pair. For local 2.0 against remote 1.9.9, i=0 gives 2 and 1 and the loop stops; 2 <
        // 1 is false, so launch continues. For 1.7 against 1.7.0, i=2 gives 0 and 0, so the
        // versions count as equal.
        for (int i = 0; i < Math.max(localParts.length, remoteParts.length) && localVer == remoteVer; i++) {
            localVer = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
            remoteVer = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
        }

        if (localVer < remoteVer) {
            String message = SplashScreenActivity.this.getString(R.string.prompt_download_new_version);
            // Yes opens the store listing and leaves this screen without continuing the launch. No
            // continues the launch, and cancelling the dialog finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
            builder.setTitle("بروزرسانی");
            builder.setMessage(message)
                    .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the listing in the store app when that package is installed;
                            // otherwise it opens the store's web page.
                            if (Utils.isPackageInstalled("com.farsitel.bazaar", SplashScreenActivity.this)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("bazaar://details?id=" + "ir.ixrito.banobatpatient"));
                                intent.setPackage("com.farsitel.bazaar");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://cafebazaar.ir/app/ir.ixrito.banobatpatient/?l=fa"));
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ContinueApplication();
                        }
                    });
            // Cancel fires on the back key or a touch outside the dialog, not on either button. It
            // finishes the splash without starting another screen.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    SplashScreenActivity.this.finish();
                }
            });
            builder.show();
        } else {
            ContinueApplication();
        }
    }


    /**
     * Waits one second on the calling thread's looper, then picks the next screen. The welcome
     * screen is shown until it has been marked as seen. After that, the main screen opens only for
     * a stored user with both an auth token and a national code; otherwise login opens.
     */
    private void ContinueApplication() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final Intent authActivityIntent = new Intent(SplashScreenActivity.this, AuthUserActivity.class);
                    final Intent mainActivityIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    final Intent welcomeActivityIntent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);

                    if (preferences.isWelcomeScreenSeen()) {
                        CurrentUser user = mAuthPreferences.GetCurrentUser();
                        // All three checks must pass. A user missing either the token or the
                        // national code is sent to login.
                        if (user != null && user.getAuthToken() != null && user.getNationalCode() != null) {
                            //go to main activity
                            startActivity(mainActivityIntent);
                        } else {
                            //go to authentication activity
                            startActivity(authActivityIntent);
                        }
                    } else {
                        //go to welcome screen activity
                        startActivity(welcomeActivityIntent);
                    }
                } catch (Exception ex) {
                    // Any exception from the preferences or from startActivity is only logged, and
                    // no other screen is started.
                    Log.e("Error", "متاسفانه شروع برنامه با خطا مواجه شده است");
                    Log.e("Error", ex.getMessage());
                }
            }
        }, 1000);
    }

    /**
     * Enqueues DownloadUrl with the system DownloadManager, stores the returned id in
     * downloadReference and shows the progress dialog. It returns that id, or the earlier value of
     * downloadReference if enqueue threw.
     */
    private long DownloadNewFile(String DownloadUrl) {
        Uri uri = Uri.parse(DownloadUrl);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(remoteFileName);
        request.setDescription("www.vendor.example");
        // Saves into this app's own external files Downloads folder under remoteFileName. Files
        // there are removed when the app is uninstalled.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, remoteFileName);
        try {
            downloadReference = downloadManager.enqueue(request);
        } catch (Exception e) {
            // If enqueue throws, for example with the system download app disabled,
            // downloadReference keeps its earlier value. This dialog's button or a cancel then
            // finishes the activity.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("خطایی رخ داده است!");
            alertDialog.setMessage("شروع عملیات دانلود نسخه جدید با خطا مواجه شده است. این مشکل ممکن است به دلیل غیرفعال شدن برنامه مدیریت دانلود دستگاه شما باشد. لطفا پس از اطمینان از فعال بودن این برنامه دوباره اقدام نمایید.").setPositiveButton("باشه!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    SplashScreenActivity.this.finish();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SplashScreenActivity.this.finish();
                }
            });
            alertDialog.show();
        }


        // Cannot be dismissed by the back key or an outside touch; it stays up until
        // downloadReceiver dismisses it.
        bar = new ProgressDialog(SplashScreenActivity.this);
        bar.setCancelable(false);
        bar.setMessage("در حال دانلود نسخه جدید...");
        bar.setIndeterminate(true);
        bar.setCanceledOnTouchOutside(false);
        bar.show();


        return downloadReference;
    }

    /**
     * Looks up the single row for the given id. An id that DownloadManager does not know yields an
     * empty cursor, and nothing happens. downloadManager must already have been set by
     * DownloadNewFile.
     */
    private void Check_File_Status(long enqueue) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(enqueue);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            DownloadStatus(c, enqueue);
        }
        c.close();
    }

    /**
     * Reads status, reason and local URI from the cursor's current row. The local URI is a file
     * URI turned into an absolute path; when it is null, fileName stays empty.
     */
    private void DownloadStatus(Cursor c, long DownloadId) {
        // column for download  status
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = c.getInt(columnIndex);
        // column for reason code if the download failed or paused
        int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = c.getInt(columnReason);
        // get the download filename
        int filenameIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        String filename = c.getString(filenameIndex);
        String fileName = "";
        if (filename != null) {
            fileName = new File(Uri.parse(filename).getPath()).getAbsolutePath();
        }
        // Paused, pending, running and failed take no action. Only a successful download leads to
        // the installer.
        switch (status) {

            case DownloadManager.STATUS_PAUSED:

                break;
            case DownloadManager.STATUS_PENDING:

                break;
            case DownloadManager.STATUS_RUNNING:

                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                Log.i("FileName", fileName);
                try {
                    File toInstall = new File(fileName);
                    Log.i("FileToInstall", toInstall.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = FileProvider.getUriForFile(SplashScreenActivity.this, "ir.ixrito.banobatpatient.provider", toInstall);
                        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        install.setData(apkUri);
                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(install);
                    } else {
                        // Below API 24, a plain file URI with the APK MIME type opens the
                        // installer directly.
                        Uri apkUri = Uri.fromFile(toInstall);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    // After this unregister, the one in onDestroy throws and is caught there.
                    unregisterReceiver(downloadReceiver);
                    finish();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }


                break;
            case DownloadManager.STATUS_FAILED:

                break;

        }
    }


    /**
     * show=true hides the content and shows the error panel; show=false hides the panel and leaves
     * the content visibility unchanged. imgSrc 0 keeps the current icon. Title and description are
     * always replaced, with empty strings when hiding.
     */
    private void showError(boolean show, int imgSrc, String txtTitle, String txtDescription) {
        mSplashScreenContentLayout.setVisibility(show ? View.GONE : mSplashScreenContentLayout.getVisibility());
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (imgSrc != 0) imgErrorIcon.setImageResource(imgSrc);
        txtErrorTitle.setText(txtTitle);
        txtErrorDescription.setText(txtDescription);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this instance, so a newer splash
        // keeps its reference.
        if (splashActivity == this) splashActivity = null;
        try {
            // unregisterReceiver throws if the receiver is not registered, for example after the
            // install path already unregistered it. The exception is only logged.
            unregisterReceiver(downloadReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
