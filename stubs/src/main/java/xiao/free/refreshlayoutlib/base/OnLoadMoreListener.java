// Stand-in for the RefreshLayout library (xiao.free.refreshlayoutlib): listener called on a pull up at the end.
package xiao.free.refreshlayoutlib.base;

public interface OnLoadMoreListener {
    void onLoadMore();
}
