/*
 * Zips the app's private log folder into a file on external storage in the background, then on the
 * UI thread either shows an error dialog or opens a chooser to email that zip with app version
 * details. doInBackground returns null on success or a user-facing message on failure, and
 * onPostExecute branches on that value. The zip location lives in stagingFile, set in the
 * background step and read afterwards by onPostExecute and sendEmail.
 */
package com.e2e.project.e2e.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.e2e.project.e2e.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gather log to report issue to target email
 */
public class ReportIssueAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Log folder
     */
    public static final String LOG_FOLDER = "logs";

    /**
     * Get the logger for {@link ReportIssueAsyncTask}
     */
    private static final Logger logger = LoggerFactory.getLogger(ReportIssueAsyncTask.class);

    /**
     * Context from application
     */
    private Context ctx;

    /**
     * Staging file to store zipped file for temporary usage
     */
    private File stagingFile;

    /**
     * Constructor
     * @param ctx
     */
    public ReportIssueAsyncTask(Context ctx) {
        // The context is used for strings, dialogs and starting the email activity, so it must be
        // one that can show dialogs, such as an activity.
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        logger.info("Start to gather logs");

        // Get android Environment storage directory
        String stagingFolder = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        String error = null;

        // Check sd card, must exist and can read and write.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))
            error = ctx.getString(R.string.no_sd_card);
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            error = ctx.getString(R.string.sd_card_read_only);

        // Any storage problem ends the task before anything is written; the returned message is
        // what onPostExecute shows.
        if (error != null) {
            return error;
        }

        // Staging folder
        stagingFolder = stagingFolder + File.separator + "me2e";
        File staging = new File(stagingFolder);
        // A plain file already sitting at the staging path is deleted so a directory can be
        // created there.
        if (!staging.exists()) {
            staging.mkdirs();
        } else if (!staging.isDirectory()) {
            staging.delete();
            staging.mkdirs();
        }
        // Staging file
        stagingFile = new File(staging, "me2e.zip");

        // Zip log file
        try {
            // Source is the logs folder under the app's internal files directory; an I/O failure
            // becomes a localized error message instead of propagating.
            zipDirectory(new File(ctx.getFilesDir(), LOG_FOLDER), stagingFile);
        } catch (IOException e) {
            logger.error("Failed to zip log folder", e);
            return ctx.getString(R.string.error_zip_logs);
        }
        logger.info("Zipped the log folder");
        return error;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);

        // Check file content
        if (error == null && (stagingFile == null || !stagingFile.isFile() || stagingFile.length() <= 0))
            error = ctx.getString(R.string.error_gather_logs);

        // error holds either the background step's message or the one set just above for a null,
        // absent, non-file or zero-length zip, so no email goes out without a usable attachment.
        if (error != null) {
            logger.error(error);
            new AlertDialog.Builder(ctx).setTitle(R.string.warning)
                    .setMessage(error)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logger.info("User closed it.");
                        }
                    }).show();
        } else {
            sendEmail(ctx.getString(R.string.target_email));
        }
    }

    /**
     * Prompt user to send email.
     *
     * @param targetEmail
     */
    private void sendEmail(String targetEmail) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{targetEmail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                ctx.getString(R.string.sendlog_title));

        StringBuilder builder = new StringBuilder();
        builder.append(ctx.getString(R.string.report_issue_message) + "\n\n");
        builder.append(ctx.getString(R.string.app_name) + "\n");

        String pkName = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        try {
            // Flag 0 asks only for basic package info, enough for version name and code; if the
            // lookup fails, the body simply omits them.
            PackageInfo pi = pm.getPackageInfo(pkName, 0);
            builder.append("version name:");
            builder.append(pi.versionName + "\n");
            builder.append("version code:");
            builder.append(pi.versionCode + "\n");
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Fail to fetch package info", e);
        }

        // The attachment added next is a file Uri to the staged zip on external storage, so the
        // receiving mail app reads it straight from that path.
        emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        // Attachment of the email
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(stagingFile));

        emailIntent.setType("plain/text");

        logger.info("Prompt user to send email");

        // Checks whether there is some apps can take this intent.
        if (emailIntent.resolveActivity(ctx.getPackageManager()) == null) {
            logger.info("No email account configured");
            // resolveActivity returned null, meaning no installed activity accepts this send
            // intent, so the user gets a dialog instead of a chooser.
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.no_email_account_configured)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        } else {
            ctx.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }

    }

    /**
     * Zip a directory, including its sub-directories
     *
     * @param dir
     * @param zipfile
     * @throws java.io.IOException
     */
    private void zipDirectory(File dir, File zipfile)
            throws IOException {
        logger.info("Zip folder " + dir.getAbsolutePath() + " to " + zipfile.getAbsolutePath());

        ZipOutputStream zos = null;
        if (zipfile.exists()) {
            zipfile.delete();
        }

        try {
            zos = new ZipOutputStream(new FileOutputStream(zipfile));
            // The log folder is passed as both the current directory and the base, so entry names
            // come out relative to it.
            zip(dir, dir, zos);
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
    }

    /**
     * Fill zip stream
     *
     * @param directory
     * @param base
     * @param zos
     * @throws java.io.IOException
     */
    private void zip(File directory, File base, ZipOutputStream zos)
            throws IOException {
        // listFiles returns null when the path is not a readable directory, for example when no
        // logs folder exists yet; nothing is added for it.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        int read = 0;
        FileInputStream inStream = null;
        try {
            for (int i = 0, n = files.length; i < n; i++) {
                if (files[i].isDirectory()) {
                    // Recursion shares the stream and the base, so nested files keep their
                    // subfolder path; directories get no entry of their own, so an empty subfolder
                    // does not appear in the zip.
                    zip(files[i], base, zos);
                } else {
                    inStream = new FileInputStream(files[i]);
                    // The name drops the base path plus one separator: base path P and file
                    // P/sub/app.log give the entry sub/app.log.
                    ZipEntry entry = new ZipEntry(files[i].getPath().substring(
                            base.getPath().length() + 1));
                    zos.putNextEntry(entry);
                    // Copies in 8192-byte chunks until read returns -1 at end of file.
                    while (-1 != (read = inStream.read(buffer))) {
                        zos.write(buffer, 0, read);
                    }
                    inStream.close();
                }
            }
        } finally {
            // Closes the stream left open when a read or write throws mid-file; after a normal
            // loop it closes the last stream again, which FileInputStream tolerates.
            if (inStream != null) {
                inStream.close();
            }
        }
    }
}
