package com.h3c.shome.app.business.device;

import com.h3c.shome.app.business.BusinessRequestType;

/**
 * One listener can serve several requests because bt identifies which request finished. The caller
 * interprets result according to bt.
 */
public interface IAsyncOptResult {

    /**
     * 请求调用成功后，回调函数
     *
     * @param bt     该参数用以标识是哪个请求操作所触发的回调
     * @param result 该参数用以实现将同步请求调用的返回值传递给回调方法
     */
    public void success(BusinessRequestType bt, Object result);

    /**
     * 请求调用失败后，回调函数
     *
     * @param bt        该参数用以标识是哪个请求操作所触发的回调
     * @param errorCode 该参数用以表明请求调用失败的错误码
     * @param errMsg    该参数用以对错误内容的描述
     */
    public void failed(BusinessRequestType bt, int errorCode, String errMsg);


}
