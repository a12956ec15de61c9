/*
 * Binds a list of PageInfo records to rows that alternate two gradient backgrounds, show a title
 * and subtitle, and load an avatar from each record's image URL on a background task. Each row's
 * two buttons hand work to the static PagesActivity.pagesActivity, which must be set before any
 * click. One button opens the record's slug in a browser. The other checks the device's NFC state
 * and either reports it or stores the slug plus "?nfc" as the pending URL before showing the tag
 * dialog.
 */
package project.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.smahdiz.sosme.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import project.activity.PagesActivity;
import project.helper.CustomToast;
import project.main.G;
import project.struct.PageInfo;

public class PageRecyclerAdapter extends RecyclerView.Adapter<PageRecyclerAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list by reference, and both getItemCount and onBindViewHolder
     * read it directly.
     */
    private ArrayList<PageInfo> list;

    public PageRecyclerAdapter(ArrayList<PageInfo> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(G.inflateLayout(R.layout.adapter_page));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The background is set on every bind because a recycled holder keeps the drawable of the
        // row it last showed; position 0 gets the info gradient, 1 the dark one, 2 the info one
        // again.
        if (position % 2 == 0) {
            holder.img_bg.setImageResource(R.drawable.bg_gradient_info);
        } else {
            holder.img_bg.setImageResource(R.drawable.bg_gradient_dark);
        }
        PageInfo item = list.get(position);
        holder.txt_title.setText(item.title);
        holder.txt_subtitle.setText(item.subtitle);

        // Each bind starts a new task; older tasks for the same view still finish, but their
        // results are dropped by the tag check in onPostExecute.
        DownLoadImageTask downLoadImageTask = new DownLoadImageTask(holder.img_avatar);
        // A recycled view drops the image it showed and takes only its latest task's download
        holder.img_avatar.setTag(downLoadImageTask);
        // Clearing the avatar first stops a recycled row from showing the previous item's picture
        // while the new download runs.
        holder.img_avatar.setImageDrawable(null);
        downLoadImageTask.execute(item.imageUrl);

        holder.btn_nfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of checkNfc selects the branch: 1 asks the activity to handle NFC
                // being off, 2 shows a toast, and 0 goes on to programming.
                int check = checkNfc();
                if (check == 1) {
                    PagesActivity.pagesActivity.nfcDisabled();
                } else if (check == 2) {
                    new CustomToast(G.getCurrentActivity())
                            .setText("گوشی شما از NFC پشتیبانی نمیکند!")
                            .setBackground("#f36208")
                            .setDuration(Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // For a slug of "abc" the stored value is "abc?nfc"; both tag dialogs reset it
                    // to null when they close.
                    PagesActivity.pagesActivity.pageUrl = item.slug + "?nfc";
                    PagesActivity.pagesActivity.showEnableTag();
                }
            }
        });

        // The slug is parsed as a URI for an ACTION_VIEW intent, and the activity decides how to
        // launch it.
        holder.btn_show.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.slug));
            PagesActivity.pagesActivity.showPageInBrowser(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only reads these fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_subtitle;
        Button btn_show, btn_nfc;
        CircleImageView img_avatar;
        ImageView img_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_subtitle = itemView.findViewById(R.id.txt_subtitle);
            btn_show = itemView.findViewById(R.id.btn_show);
            btn_nfc = itemView.findViewById(R.id.btn_nfc);
            img_avatar = itemView.findViewById(R.id.img_avatar);
            img_bg = itemView.findViewById(R.id.img_bg);
        }
    }

    /**
     * Downloads one bitmap off the UI thread and posts it only to a view whose tag still points at
     * this task.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        protected Bitmap doInBackground(String... urls) {
            // Stays null when the URL is malformed, the connection fails or the stream can't be
            // decoded; that null reaches onPostExecute and leaves the avatar empty.
            Bitmap icon = null;
            try {
                URL url = new URL(urls[0]);
                try (InputStream stream = url.openStream()) {
                    icon = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return icon;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result) {
            // This is an identity check against the tag set in onBindViewHolder; if the holder has
            // been rebound since, the tag holds a newer task and this result is discarded.
            if (imageView.getTag() == this) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Reads the default adapter through the NfcManager system service; a null adapter counts as no
     * NFC hardware, and an adapter that is present is split by isEnabled.
     */
    private int checkNfc() {
        NfcManager manager = (NfcManager) G.context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        // 0 means active
        // 1 means disabled
        // 2 means not supported
        if(adapter != null && adapter.isEnabled()) {
            return 0;
        } else if (adapter != null && !adapter.isEnabled()) {
            return 1;
        } else {
            return 2;
        }
    }
}
