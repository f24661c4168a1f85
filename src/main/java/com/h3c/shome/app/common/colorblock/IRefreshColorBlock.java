package com.h3c.shome.app.common.colorblock;

import android.view.ViewGroup;

/**
 * <p>
 * ClassName IRefreshColorBlock
 * </p>
 * 
 * <p>
 * Description 生成彩块的统一接口
 * </p>
 * 
 * <br>
 * <br>
 * 
 */
public interface IRefreshColorBlock {

    /**
     * 生成彩块
     * 
     * @return ViewGroup
     */
    public ViewGroup genBlock();

    /**
     * 刷新彩块
     * 
     */
    public void refreshColorBlock();
}
