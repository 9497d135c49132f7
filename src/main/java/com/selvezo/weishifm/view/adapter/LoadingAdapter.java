/*
 * Shows download-manager rows as list items and joins each row to a RadioLoadingDto by finding the
 * row's title in mFlags, a title list that getLoadingFlags builds from mList. Each bind draws the
 * row's progress, size and status text. In select mode each bind also shows a toggle button that
 * adds or removes the download id in mSelectedIds. When a row reaches the successful status, a
 * background task copies its file from the cache folder to the music folder; after a successful
 * copy it saves the dto as loaded and deletes the download entry. deledLoadings starts a
 * background removal for each selected download and deletes the matching WsSQLite entries, using
 * the dto ids that binding recorded in mRadioIds.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.download.CopyLoadedFile;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.dto.RadioLoadingDto;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.view.my.download.CircleProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cursor adapter for in-progress downloads. Each cursor row is paired with a RadioLoadingDto from
 * mList, matched by title.
 */
public class LoadingAdapter extends CursorAdapter {


    /**
     * Column indexes are resolved once from the constructor's cursor, and getColumnIndexOrThrow
     * throws if any of the seven columns is missing. deleteDownload reuses them on a fresh query
     * cursor, so that query must return the same column order.
     */
    private final int mIdColumnId;
    private final int mTitleColumnId;
    private final int mStatusColumnId;
    private final int mReasonColumnId;
    private final int mTotalBytesColumnId;
    private final int mCurrentBytesColumnId;
    private final int mLocalUriColumnId;
    /**
     * Only the four-argument constructor sets this; pausing, resuming, restarting and deleting all
     * go through it.
     */
    private DownloadManager mDownloadManager;
    private Resources mResources;
    private Context mContext;
    private Cursor mCursor;
    private List<RadioLoadingDto> mList;
    /**
     * Titles in the same order as mList, so mFlags.indexOf(title) is also the dto's index in
     * mList. With duplicate titles indexOf returns the first, so every row with that title maps to
     * the same dto.
     */
    private List<String> mFlags = new ArrayList<String>();
    private DeleteTask task;
    private LayoutInflater inflater;
    private boolean mSelectFlag = false;
    /**
     * Download ids ticked in select mode. setSelectList clears it; selectAllList and the select
     * button fill it.
     */
    private Set<Long> mSelectedIds = new HashSet<Long>();
    /**
     * Download ids whose cache-to-music copy has started; nothing in this class removes them.
     */
    private Set<Long> mDeleteIds = new HashSet<Long>();
    /**
     * Maps a download id to its dto id, filled whenever a row is bound or selectAllList runs;
     * deledLoadings reads it to find the WsSQLite entry.
     */
    private Map<Long,String> mRadioIds = new HashMap<Long,String>();
    private CopyLoadedFile copy = new CopyLoadedFile();


    /**
     * Leaves mDownloadManager null, while deletes and progress-circle clicks call it.
     */
    public LoadingAdapter(Context context, Cursor c, List<RadioLoadingDto> list) {
        super(context, c);
        mContext = context;
        mCursor = c;
        mList = list;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mResources = mContext.getResources();
        mIdColumnId = c.getColumnIndexOrThrow("_id");
        mTitleColumnId = c.getColumnIndexOrThrow("title");
        mStatusColumnId = c.getColumnIndexOrThrow("status");
        mReasonColumnId = c.getColumnIndexOrThrow("reason");
        mTotalBytesColumnId = c.getColumnIndexOrThrow("total_size");
        mCurrentBytesColumnId = c.getColumnIndexOrThrow("bytes_so_far");
        mLocalUriColumnId = c.getColumnIndexOrThrow("local_uri");
    }
    public LoadingAdapter(Context context, Cursor c, List<RadioLoadingDto> list, DownloadManager downloadManager){
        super(context, c);
        mContext = context;
        mCursor = c;
        mList = list;
        mDownloadManager = downloadManager;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mResources = mContext.getResources();
        mIdColumnId = c.getColumnIndexOrThrow("_id");
        mTitleColumnId = c.getColumnIndexOrThrow("title");
        mStatusColumnId = c.getColumnIndexOrThrow("status");
        mReasonColumnId = c.getColumnIndexOrThrow("reason");
        mTotalBytesColumnId = c.getColumnIndexOrThrow("total_size");
        mCurrentBytesColumnId = c.getColumnIndexOrThrow("bytes_so_far");
        mLocalUriColumnId = c.getColumnIndexOrThrow("local_uri");
    }

    /**
     * Sets neither mList nor mDownloadManager; getLoadingFlags, bindView and selectAllList all
     * read mList.
     */
    public LoadingAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mCursor = c;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mResources = mContext.getResources();
        mIdColumnId = c.getColumnIndexOrThrow("_id");
        mTitleColumnId = c.getColumnIndexOrThrow("title");
        mStatusColumnId = c.getColumnIndexOrThrow("status");
        mReasonColumnId = c.getColumnIndexOrThrow("reason");
        mTotalBytesColumnId = c.getColumnIndexOrThrow("total_size");
        mCurrentBytesColumnId = c.getColumnIndexOrThrow("bytes_so_far");
        mLocalUriColumnId = c.getColumnIndexOrThrow("local_uri");
    }

    /**
     * Must run after construction and again whenever mList changes. Until then mFlags is empty,
     * indexOf returns -1 and mList.get(-1) throws in bindView.
     */
    public void getLoadingFlags() {
        mFlags.clear();
        for (RadioLoadingDto dto : mList) {
            mFlags.add(dto.getTitle());
        }
    }

    /**
     * Entering or leaving select mode starts with an empty selection, and the redraw shows or
     * hides every row's select button.
     */
    public void setSelectList(boolean flag) {
        this.mSelectFlag = flag;
        mSelectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Pairs each cursor row with its mList entry by title, as bindView does. The cursor is left
     * after the last row.
     */
    public void selectAllList() {
        // On an empty cursor moveToFirst finds no row and isAfterLast is true, so the loop is
        // skipped and only the redraw happens.
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            long id = mCursor.getLong(mIdColumnId);
            mSelectedIds.add(id);
            RadioLoadingDto radio = mList.get(mFlags.indexOf(mCursor.getString(mTitleColumnId)));
            mRadioIds.put(id, radio.getId());
            mCursor.moveToNext();
        }
        notifyDataSetChanged();
    }

    /**
     * Each id gets its own DeleteTask for the background removal, while each WsSQLite delete runs
     * here on the calling thread. mSelectedIds is left unchanged.
     */
    public void deledLoadings() {
        Iterator<Long> it = mSelectedIds.iterator();
        while (it.hasNext()) {
            Long downloadId = it.next();
            task = new DeleteTask(downloadId);
            task.execute();
            String id = mRadioIds.get(downloadId);
            WsSQLite.deletLoading(id);
        }
    }
    /**
     * Runs on a DeleteTask background thread. A row that is not found, is not finished or failed,
     * has no local uri, or has a path outside external storage falls through to remove. For
     * example, a running download always reaches remove.
     */
    private void deleteDownload(long mdownloadId) {
        Log.v("delet_loaded", "MM:deleteDownload");
        // The main thread requeries and binds mCursor meanwhile, so this thread reads its own cursor.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query());
        if (moveToDownload(cursor, mdownloadId)) {
            int status = cursor.getInt(mStatusColumnId);
            // finished or failed downloads on external storage are only marked deleted
            boolean mediaDownload = status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
            String fileUri = cursor.getString(mLocalUriColumnId);
            if (mediaDownload && fileUri != null) {
                String fileName = Uri.parse(fileUri).getPath();
                if (fileName.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    Log.v("delet_loaded", "MM:" + fileName);
                    mDownloadManager.markRowDeleted(mdownloadId);
                    // The cursor is closed before this early return, just as the fall-through path
                    // closes it before remove.
                    cursor.close();
                    return;
                }
            }

        }
        cursor.close();
        mDownloadManager.remove(mdownloadId);
    }

    /**
     * Scans from the first row and leaves the cursor on the match. It returns false when nothing
     * matches or the scan throws.
     */
    private boolean moveToDownload(Cursor cursor, long mdownloadId) {
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getLong(mIdColumnId) == mdownloadId) {
                    return true;
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("deleteDownload", e.toString());
        }
        return false;


    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A new LoadListener is made on each bind because recycled views would otherwise keep the
        // previous row's id.
        long mdownloadId = cursor.getLong(mIdColumnId);
        ImageButton selectedBt = (ImageButton) view.findViewById(R.id.my_radio_selected);
        if (mSelectFlag) {
            selectedBt.setVisibility(View.VISIBLE);

            selectedBt.setOnClickListener(new LoadListener(mdownloadId, selectedBt));
            if (mSelectedIds.contains(mdownloadId)) {
                selectedBt.setBackgroundResource(R.drawable.xuanzhong);
            } else {
                selectedBt.setBackgroundResource(R.drawable.weixuanzhong);
            }
        } else {
            selectedBt.setVisibility(View.GONE);
        }

        // A null local uri leaves fileName empty, so setLocalUrl below stores an empty path.
        String fileUrl = cursor.getString(mLocalUriColumnId);
        String fileName = "";
        if (fileUrl != null) {
            fileName = Uri.parse(fileUrl).getPath();
        }
        String title = cursor.getString(mTitleColumnId);
        int index = mFlags.indexOf(title);
        // Throws when the title is not in mFlags, since indexOf gives -1, so getLoadingFlags must
        // have covered every title in the cursor.
        RadioLoadingDto radio = mList.get(index);
        mRadioIds.put(mdownloadId, radio.getId());

        Log.e("getMedialist", radio.getMedialist());
        String lanmu = radio.getLanmu();
        String date = radio.getPublishdate();
        // The dto's local url is the download path with the cache folder swapped for the music
        // folder; for example, /sdcard/weishi/cache/a.mp3 becomes /sdcard/weishi/music/a.mp3.
        // DeleteLoadedTask swaps it back to find the file to copy.
        radio.setLocalUrl(fileName.replace("weishi/cache/", "weishi/music/"));
        long totalBytes = cursor.getLong(mTotalBytesColumnId);
        long currentBytes = cursor.getLong(mCurrentBytesColumnId);
        int status = cursor.getInt(mStatusColumnId);
        int progress = getProgressValue(totalBytes, currentBytes);
        CircleProgress circleProgressBar = (CircleProgress) view.findViewById(R.id.circle_progress_bar);
        // The listener captures this bind's status, so a click acts on the status shown until the
        // next rebind.
        circleProgressBar.setOnClickListener(new LoadListener(status, mdownloadId));
        setProgress(circleProgressBar, progress, status);
        setTextForView(view, R.id.my_download_lanmu, lanmu);
        setTextForView(view, R.id.my_download_brief_date, date);
        // The placeholder applies only to the displayed text; the dto lookup above used the raw
        // empty title.
        if (title.length() == 0) {
            title = mResources.getString(R.string.missing_title);
        }
        // bindView runs on every rebind. mDeleteIds ensures one copy task per finished download.
        // The id stays there, and the row shows the caching text until its entry is deleted.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            Log.v("loading_delet", "MM:" + mdownloadId);

            if (!mDeleteIds.contains(mdownloadId)) {
                mDeleteIds.add(mdownloadId);
                Log.v("loading_path", mdownloadId + "MM:" + fileName);
                new DeleteLoadedTask(radio, mdownloadId).execute();
            }
            // A finished download is dropped from the selection on each bind.
            if (mSelectedIds.contains(mdownloadId)) {
                mSelectedIds.remove(mdownloadId);
            }
        }
        setTextForView(view, R.id.my_download_title, title);
        setTextForView(view, R.id.my_download_filesize, getSizeText(totalBytes));
        if (mDeleteIds.contains(mdownloadId)) {
            setTextForView(view, R.id.my_download_file_status, "正在缓存到SD卡...");
        } else {
            setTextForView(view, R.id.my_download_file_status,
                    mResources.getString(getStatusStringId(status)));
        }
    }

    /**
     * Pending and running downloads get the blue paint; paused, finished and failed ones the grey.
     * Any other status throws.
     */
    private void setProgress(CircleProgress circleProgressBar, int progress, int status) {
        circleProgressBar.setMainProgress(progress);
        switch (status) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                circleProgressBar.setBackgroundResource(R.drawable.my_zantingmoren);
                // Colours are ARGB ints with alpha 0xff, so both paints are fully opaque.
                circleProgressBar.setPaintColor(0xff57abf5);
                break;
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_FAILED:
                circleProgressBar.setBackgroundResource(R.drawable.my_xiazaimoren);
                circleProgressBar.setPaintColor(0xffc5c9d3);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                circleProgressBar.setBackgroundResource(R.drawable.my_xiazaimoren);
                circleProgressBar.setPaintColor(0xffc5c9d3);
                break;
            default:
                throw new IllegalStateException("Unknown status: " + mCursor.getInt(mStatusColumnId));

        }
    }

    private void setTextForView(View v, int resourceId, String text) {
        TextView tv = (TextView) v.findViewById(resourceId);
        tv.setText(text);
    }

    /**
     * Gives a whole percent, truncated: 500 of 2000 bytes gives 500*100/2000 = 25. A total of zero
     * or below returns 0 instead of dividing by it.
     */
    public int getProgressValue(long totalBytes, long currentBytes) {
        if (totalBytes <= 0) {
            return 0;
        } else {
            return (int) (currentBytes * 100 / totalBytes);
        }
    }

    /**
     * A negative total gives empty text, so the size field stays blank; a total of zero is still
     * formatted.
     */
    private String getSizeText(long totalBytes) {
        if (totalBytes >= 0) {
            return Formatter.formatFileSize(mContext, totalBytes);
        }
        return "";
    }

    /**
     * The paused case reads the reason from mCursor's current row, not from a passed cursor. A
     * reason of 3 picks the queued text and any other reason the paused text. Any status outside
     * the five listed throws, as in setProgress.
     */
    private int getStatusStringId(int status) {
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                return R.string.download_pendding;
            case DownloadManager.STATUS_RUNNING:
                return R.string.download_running;
            case DownloadManager.STATUS_PAUSED:
                final int reason = mCursor.getInt(mReasonColumnId);
                switch (reason) {
                    case 3:
                        return R.string.download_queued;
                    default:
                        return R.string.download_paused;
                }
            case DownloadManager.STATUS_SUCCESSFUL:
                return R.string.download_success;
            case DownloadManager.STATUS_FAILED:
                return R.string.download_error;
            default:
                throw new IllegalStateException("Unknown status: " + mCursor.getInt(mStatusColumnId));
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent, so the root layout params from the XML are not applied;
        // bindView sets all the content.
        View view = inflater.inflate(R.layout.loading_list_item, null);
        return view;
    }


    /**
     * One listener class serves both the select button and the progress circle. The constructor
     * used decides which fields are set, and onClick tells the two cases apart by the clicked
     * view's id.
     */
    private class LoadListener implements View.OnClickListener {
        private int mStatus;
        private long mLoadId;
        private ImageButton mSelectBt;

        public LoadListener(int status, long loadId) {
            this.mStatus = status;
            this.mLoadId = loadId;
        }

        public LoadListener(long loadId, ImageButton select) {
            this.mLoadId = loadId;
            this.mSelectBt = select;
        }

        @Override
        public void onClick(View v) {
            // The button background is changed directly, without notifyDataSetChanged, so no other
            // row is redrawn.
            if (v.getId() == R.id.my_radio_selected) {
                if (mSelectedIds.contains(mLoadId)) {
                    mSelectBt.setBackgroundResource(R.drawable.weixuanzhong);
                    mSelectedIds.remove(mLoadId);

                } else {
                    mSelectBt.setBackgroundResource(R.drawable.xuanzhong);
                    mSelectedIds.add(mLoadId);

                }

            } else {
                // A finished download and any unlisted status do nothing on click.
                switch (mStatus) {
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        // These calls go through mDownloadManager, which only the four-argument
                        // constructor sets.
                        mDownloadManager.pauseDownload(mLoadId);
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        mDownloadManager.resumeDownload(mLoadId);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        mDownloadManager.restartDownload(mLoadId);
                        break;
                }
            }

        }

    }

    /**
     * Wraps deleteDownload so the query and the removal run off the main thread.
     */
    private class DeleteTask extends AsyncTask<Object, Object, Object> {
        private long mdownloadId;

        public DeleteTask(long downloadId) {
            mdownloadId = downloadId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            deleteDownload(mdownloadId);
            return null;
        }
    }

    /**
     * bindView starts one per finished download; it copies the cached file to the path stored in
     * the dto.
     */
    private class DeleteLoadedTask extends AsyncTask<Object, Object, Object> {
        private RadioLoadingDto mDto;
        private long downloadId;


        public DeleteLoadedTask(RadioLoadingDto dto, long id) {
            mDto = dto;

            downloadId = id;

        }

        @Override
        protected Object doInBackground(Object... params) {
            String loaded_path = mDto.getLocalUrl();
            // For example, a local url of /sdcard/weishi/music/a.mp3 gives the source
            // /sdcard/weishi/cache/a.mp3.
            String cacha_path = loaded_path.replace("weishi/music/", "weishi/cache/");
            copy.CopyFile(cacha_path, loaded_path, new CopyLoadedFile.CopyCallback() {

                @Override
                public void deletFile() {
                    // The copy succeeded. The dto is saved as loaded and the download entry is
                    // deleted; the id stays in mDeleteIds, so a rebind before then copies no more.
                    WsSQLite.saveRadioToLoaded(mDto);
                    new DeleteTask(downloadId).execute();

                }

                @Override
                public void copyFail() {
                    // On failure only a log is written. The id stays in mDeleteIds, so bindView
                    // starts no second copy and the download entry is not deleted.
                    Log.e("loading===>", "CopyFile");

                }
            });

            return null;
        }
    }

}
