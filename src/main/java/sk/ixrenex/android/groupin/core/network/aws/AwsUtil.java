package sk.ixrenex.android.groupin.core.network.aws;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;

@Singleton
public class AwsUtil {
    private final Context context;
    private final TransferUtility transferUtility;
    /**
     * Read once from the persistent cache in the constructor; being final, later changes to the
     * cached bucket do not reach this instance.
     */
    private final String awsBucket;
    /**
     * Bumped before each temp file name, so the first one gets the suffix 2.
     */
    private int id = 1;
    /**
     * Key the bytes are uploaded to; for video it carries an extra "uploaded" segment that
     * finalKey lacks.
     */
    String tempKey;
    /**
     * Key reported by getAwsFullPath; rewritten by each upload, so it names only the most recent
     * one.
     */
    String finalKey;
    private File tempFile;
    private Uri uploadFileUri;
    private UploadingListener uploadingListener;

    @Inject
    public AwsUtil(Context context,
                   TransferUtility transferUtility,
                   @Persistent Cache cache){
        this.transferUtility = transferUtility;
        this.context = context;

        awsBucket = cache.get(CacheId.AWS_BUCKET, String.class);

    }

    /**
     * Returns the first UPLOAD transfer known to TransferUtility, or null when there is none: an
     * empty list makes get(0) throw, which is caught here.
     */
    public TransferObserver getLastUploadObserver(){
        TransferObserver observer;
        if(transferUtility == null){
            observer = null;
        }else{
            try {
                observer = transferUtility.getTransfersWithType(TransferType.UPLOAD).get(0);
            }catch (Exception e){
                Ln.w("No transfer observer");
                observer = null;
            }

        }
        return observer;
    }

    public void setUploadingListener(UploadingListener uploadingListener) {
        this.uploadingListener = uploadingListener;
        // A source that could not be copied was never uploaded; the screen following the upload
        // learns it here, as of a failed upload.
        if (tempFile == null && uploadingListener != null) uploadingListener.onFailed();
    }

    public void uploadFile(Type type, Uri uri){
        // Must be set first: saveTempFile and createUploadKeys both read it to find the
        // extension.
        uploadFileUri = uri;

        // Each upload copies its content into a temp file of its own, which its completion,
        // failure, cancel and error delete. The field stays null when the copy fails.
        tempFile = null;
        saveTempFile();
        if(tempFile == null) return;
        // Captured in a final local so the callbacks delete this upload's file even after a later
        // uploadFile replaces the field.
        final File uploadedFile = tempFile;

        // Must follow the copy and come before upload, which reads tempKey.
        createUploadKeys(type);

        TransferObserver transferObserver = transferUtility.upload(awsBucket, tempKey, tempFile);

        final TransferListener transferListener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                switch (state){
                    case COMPLETED:
                        if(uploadingListener != null) uploadingListener.onCompleted();
                        uploadedFile.delete();
                        break;
                    case FAILED:
                        uploadedFile.delete();
                        if(uploadingListener != null) uploadingListener.onFailed();
                        break;
                    case CANCELED:
                        uploadedFile.delete();
                        if(uploadingListener != null) uploadingListener.onCancelled();
                        break;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Percent of bytes sent; 256 of 1024 gives 25.
                double currentProgress = ((double)bytesCurrent / bytesTotal) * 100.0;
                if(uploadingListener != null) uploadingListener.onProgressChanged((int)currentProgress);
            }

            @Override
            public void onError(int id, Exception ex) {
                uploadedFile.delete();
                if(uploadingListener != null) uploadingListener.onError(ex);
                Ln.e(ex);
            }
        };

        transferObserver.setTransferListener(transferListener);
    }

    /**
     * Divides by 1024 once per unit until the value drops below 512: 1536 gives "1.50 KB", and
     * 614400 is 600 KB, so it moves on to "0.59 MB". At 512 TB or more, no unit fits and "" is
     * returned.
     */
    public String getBytesString(long bytes) {
        String[] quantifiers = new String[]{"KB", "MB", "GB", "TB"};
        double size = bytes;
        for (int i = 0; i < quantifiers.length; i++) {
            size /= 1024;
            if (size < 512) {
                return String.format("%.2f", size) + " " + quantifiers[i];
            }
        }
        return "";
    }

    /**
     * Each call writes a new randomly named file in the private SampleImagesDir; the caller owns
     * its deletion. Read and write errors propagate; both streams are closed either way.
     */
    public File copyContentUriToFile(Uri uri) throws IOException {
        // Opened before the target file exists, so a failure to open leaves no file behind.
        InputStream is = context.getContentResolver().openInputStream(uri);

        File copiedData = new File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE),
                UUID.randomUUID().toString());
        copiedData.createNewFile();
        // Closes the already opened input stream together with the output stream.
        try (is; FileOutputStream fos = new FileOutputStream(copiedData)) {
            byte[] buf = new byte[2046];
            int read = -1;

            while ((read = is.read(buf)) != -1) {
                fos.write(buf, 0, read);
            }

            fos.flush();
        }

        return copiedData;
    }

    public void fillMap(Map<String, Object> map, TransferObserver observer, boolean isChecked) {
        // Integer percent of bytes transferred; the same value fills both "progress" and
        // "percentage".
        int progress = (int) ((double) observer.getBytesTransferred() * 100 / observer.getBytesTotal());
        map.put("id", observer.getId());
        map.put("checked", isChecked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);
        map.put("bytes", getBytesString(observer.getBytesTransferred()) + "/"
                + getBytesString(observer.getBytesTotal()));
        map.put("state", observer.getState());
        map.put("percentage", progress + "%");
    }

    private void createUploadKeys(Type type){
        Calendar calendar = Calendar.getInstance();
        // The random UUID makes the hashed name differ for each upload, even for the same source.
        String targetFileName = md5("android_id" + UUID.randomUUID().toString());
        // Calendar.MONTH counts from zero, hence the plus one. tempKey and finalKey share this
        // calendar and hash, so only their prefixes can differ.
        tempKey = String.format(type == Type.IMAGE ? "image/%d/%d/%d/" :
                (type == Type.VIDEO ? "video/uploaded/%d/%d/%d/" : "pdf/%d/%d/%d/"),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)) +
                targetFileName + '.' +
                getExtension();

        //Save final concatenated string.
        switch (type){
            case IMAGE:
                finalKey = String.format("image/%d/%d/%d/",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)) +
                        targetFileName + '.' +
                        getExtension();
                break;
            case PDF:
                finalKey = String.format("pdf/%d/%d/%d/",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)) +
                        targetFileName + '.' +
                        getExtension();
                break;
            case VIDEO:
                finalKey = String.format("video/%d/%d/%d/",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)) +
                        targetFileName + '.' +
                        getExtension();
                break;
        }
    }

    /**
     * Hex of the MD5 digest, one Integer.toHexString per byte; yields "" when MD5 is unavailable.
     */
    private String md5(String s) {

        String result =  "";

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            result = hexString.toString();
        }
        catch (NoSuchAlgorithmException exception) {
            Ln.e(exception);
        }

        return result;

    }

    /**
     * Tries the extension in the URI text first; content URIs often lack one, so it falls back to
     * the resolver's MIME type. The result has no leading dot and may be null.
     */
    private String getExtension() {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uploadFileUri.toString());
        if(ext == null || ext.isEmpty()){
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uploadFileUri));
        }
        return ext;
    }

    private void saveTempFile(){
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = resolver.openInputStream(uploadFileUri);
            // The field is assigned before copying, so an IOException during the copy lets
            // deleteTempFile remove the partial file and reset the field to null.
            tempFile = File.createTempFile("s3_demo_file_" + ++id, getExtension(), context.getCacheDir());
            out = new FileOutputStream(tempFile, false);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            out.flush();
        } catch (IOException e) {
            // A partial copy is dropped, so nothing is uploaded; both streams are closed in
            // finally either way.
            Ln.e(e);
            deleteTempFile();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Ln.e(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Ln.e(e);
                }
            }
        }
    }

    public String getAwsFullPath(){
        return "aws://" + awsBucket + "/" + finalKey;
    }

    /**
     * Clearing the field also makes a later setUploadingListener report onFailed.
     */
    public void deleteTempFile(){
        if(tempFile != null){
            tempFile.delete();
            tempFile = null;
        }
    }

    /**
     * Callbacks for an upload's outcome and progress, given as an integer percent.
     */
    public interface UploadingListener {
        void onCompleted();
        void onCancelled();
        void onFailed();
        void onError(Exception ex);
        void onProgressChanged(int progress);
    }

    /**
     * Selects the key prefix image, video or pdf.
     */
    public enum Type {IMAGE, VIDEO, PDF}
}
