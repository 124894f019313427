/*
 * Renders an off-screen share card with the player's photo and points, saves it as a JPEG in the
 * cache directory and sends it through a system chooser with a subject and an invitation text.
 * getShareIntent runs the pipeline in order: inflateShareView lays out the view without a parent,
 * saveShareViewToBitmapFile compresses its drawing cache into a file, and createShareIntent
 * exposes that file through FileProvider. The URI authority is the package name plus
 * ".fileprovider", and getUriForFile throws IllegalArgumentException unless a provider with that
 * authority covers the cache "share" folder.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Classe utilitária que gera a imagem e compartilha a pontuação do jogador em diversos apps
 */
public abstract class ShareScoreUtils {

    public static final String IMAGE_MIME_TYPE = "image/jpeg";
    public static final String TEMP_IMAGE_FILENAME = "shareTempImage.jpeg";
    /**
     * Evaluated once when the class loads.
     */
    public static final boolean LOLLIPOP_OR_BETTER = Build.VERSION.SDK_INT >= 21;

    public static void startShareIntent(Context context, Drawable playerPhoto, int pts) {
        Intent sendIntent = getShareIntent(context, playerPhoto, pts);

        // Title of the chooser dialog
        String title = context.getString(R.string.share_with);

        // Create intent to show the chooser dialog
        Intent chooser = Intent.createChooser(sendIntent, title);

        context.startActivity(chooser);

        // The analytics event is sent once the chooser has been launched, whether or not the user
        // completes a share.
        MainApplication.sendEventToFlurry(context, "share_your_score");
    }

    public static Intent getShareIntent(Context context, Drawable playerPhoto, int pts) {

        View shareView = inflateShareView(context, playerPhoto, pts);

        // Every share overwrites the same file in the app's cache, which the file provider
        // shares. If writing fails, the returned File may be missing or partial.
        File fileImageTemp = saveShareViewToBitmapFile(context, shareView);

        return createShareIntent(context, fileImageTemp);
    }

    @NonNull
    private static View inflateShareView(Context context, Drawable playerPhoto, int pts) {
        // Inflate and customize the layout to be shared.
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with a null root discards the layout parameters of the XML root, which is why
        // parameters are set explicitly below.
        View shareView = inflater.inflate(R.layout.share_view, null, false);
        CircleImageView player1View =
                (CircleImageView) shareView.findViewById(R.id.player_1_user_photo);
        player1View.setImage(playerPhoto);
        TextView player1Pts =
                (TextView) shareView.findViewById(R.id.player_1_points_text);
        player1Pts.setText(String.valueOf(pts));

        shareView.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both UNSPECIFIED specs let the view take its natural content size, so the image
        // dimensions come from the layout, not from the screen.
        shareView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

        // The drawing cache must be built after layout; before that the view has zero size and
        // would yield no bitmap.
        shareView.setDrawingCacheEnabled(true);
        shareView.buildDrawingCache();
        return shareView;
    }

    @NonNull
    private static File saveShareViewToBitmapFile(Context context, View shareView) {
        // Save the inflated screen to a temp file.
        File path = new File(context.getCacheDir(), "share");
        // The result of mkdirs is ignored; if the directory cannot be created, createNewFile
        // throws IOException and the catch below handles it.
        path.mkdirs();
        // Temp file
        File fileImageTemp = new File(path, TEMP_IMAGE_FILENAME);
        // To create a new file
        try {
            // The old file is deleted and recreated so that no bytes from a previous share remain
            // in it.
            if (fileImageTemp.exists()) {
                fileImageTemp.delete();
            }
            fileImageTemp.createNewFile();
            FileOutputStream fileOutStream = new FileOutputStream(fileImageTemp);
            Bitmap bitmap = shareView.getDrawingCache();
            // JPEG at quality 100 matches the image MIME type declared on the share intent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream);
            fileOutStream.flush();
            fileOutStream.close();
        } catch (IOException e) {
            // A failure is only printed, and the File is still returned, so the shared URI may
            // point to a missing or partial image.
            e.printStackTrace();
        }
        return fileImageTemp;
    }

    private static Intent createShareIntent(Context context, File fileImageTemp) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (LOLLIPOP_OR_BETTER) {
            // Grants the receiving app temporary read access to the content URI of the cached
            // image.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // When the task is reset, activities above this point are cleared, so a share target
        // opened from here does not remain in the app's task.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.setType(IMAGE_MIME_TYPE);
        // For e-mail clients
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.try_smart_truco_for_android));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(
                R.string.message_invite_friends) +
                " https://goo.gl/4HTfrK");
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", fileImageTemp));
        return sendIntent;
    }
}
