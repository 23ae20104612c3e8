// Stand-in for the RefreshLayout library (xiao.free.refreshlayoutlib): listener called on a pull down.
package xiao.free.refreshlayoutlib.base;

public interface OnRefreshListener {
    void onRefresh();
}
