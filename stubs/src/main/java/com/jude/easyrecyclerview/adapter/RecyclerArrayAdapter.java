// Stand-in for com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter (EasyRecyclerView library, not served by any
// registry): a list-backed adapter with an optional load-more / no-more footer after the data rows.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final List<T> mObjects = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnItemClickListener mItemClickListener;
    private OnLoadMoreListener mMoreListener;
    private int mMoreRes, mNoMoreRes;
    // mNoMore: stopMore was called; mLoading: onLoadMore fired and no rows have arrived since.
    private boolean mNoMore, mLoading;

    public RecyclerArrayAdapter(Context context) {
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** Layout of the footer now shown after the rows, 0 for none (an empty list shows none). */
    private int footerRes() {
        return mObjects.isEmpty() ? 0 : mNoMore ? mNoMoreRes : mMoreRes;
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + (footerRes() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mObjects.size() ? 0 : footerRes();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0 && (viewType == mMoreRes || viewType == mNoMoreRes)) {
            return new BaseViewHolder(parent, viewType);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) mItemClickListener.onItemClick(position);
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < mObjects.size()) {
            holder.setData(mObjects.get(position));
        } else if (!mNoMore && !mLoading && mMoreListener != null) {
            // The load-more footer came into view. Posted, because the listener may change the
            // adapter, which RecyclerView forbids while it binds.
            mLoading = true;
            mHandler.post(mMoreListener::onLoadMore);
        }
    }

    public void add(T object) {
        mObjects.add(object);
        mLoading = false;
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null && !collection.isEmpty()) {
            mObjects.addAll(collection);
            mLoading = false;
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyDataSetChanged();
    }

    /** Empties the list and allows loading more again. */
    public void clear() {
        mObjects.clear();
        mNoMore = false;
        mLoading = false;
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setMore(int res, OnLoadMoreListener listener) {
        mMoreRes = res;
        mMoreListener = listener;
        mNoMore = false;
        notifyDataSetChanged();
    }

    public void setNoMore(int res) {
        mNoMoreRes = res;
        notifyDataSetChanged();
    }

    /** No more pages: onLoadMore is no longer called and the no-more footer (if set) replaces the load-more one. */
    public void stopMore() {
        mNoMore = true;
        notifyDataSetChanged();
    }
}
