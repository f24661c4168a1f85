/*
 * Declares what a pull-to-refresh loading view must provide: it holds one State, reacts to pull
 * progress given as a scale, and reports its content size.
 */
package com.h3c.shome.app.common.widget.pullrefresh;

public interface ILoadingLayout {

    public enum State {

        /**
         * 初始的状态
         */
        NONE,
        /**
         * 重置的状态
         */
        RESET,
        /**
         * 下拉刷新的状态
         */
        PULL_TO_REFRESH,
        /**
         * 松开刷新的状态
         */
        RELEASE_TO_REFRESH,
        /**
         * 正在刷新的状态
         */
        REFRESHING,
        @Deprecated
        LOADING,
        NO_MORE_DATA
    }

    void setState(State state);


    State getState();

	void onPull(float scale);

	int getContentSize();

}
