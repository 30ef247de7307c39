/*
 * Opens a finished PDF download. On a download-complete broadcast it looks up the download id from
 * the intent in DownloadManager, and if that download succeeded it opens its local URI with a view
 * intent. The other columns are read only for the debug log, and the cursor is closed in a finally
 * block on every path.
 */
package sk.ixrenex.android.groupin.core.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import roboguice.util.Ln;

/**
 * BroadcastReceiver for handle download of pdf files. When download is finished, the default PdfViewer
 * will appear and user can view and print the pdf.
 */
public class PdfDownloadFinishedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    // get download service
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // handle download finished receiver
        Bundle extras = intent.getExtras();
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
        // Declared before the try so the finally block can close it; if query throws, it stays
        // null, hence the null check there.
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(q);
            // When no row matches the id, the receiver returns without opening anything.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Failed, paused or pending downloads fall through silently.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    String localFilename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    Ln.d("title: %s, localFileName: %s, localUri: %s, totalBytes: %d", title, localFilename, localUri, totalBytes);
                    Intent pdfIntent = new Intent();
                    pdfIntent.setAction(Intent.ACTION_VIEW);
                    // The type is set explicitly so the view intent goes to PDF handlers whatever
                    // the local file name.
                    pdfIntent.setDataAndType(Uri.parse(localUri), "application/pdf");
                    // Needed because a receiver's Context is not an Activity, and starting an
                    // activity from outside one requires a new task.
                    pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pdfIntent);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
