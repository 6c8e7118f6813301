/*
 * Builds and sends four kinds of HTTP POST through OkHttp: single and batched event uploads, a
 * device registration, and a fetch of upload settings from the manager's server URL. Each call
 * builds its own OkHttpClient with a 15-second connect timeout and one signing interceptor, so no
 * client or connection state carries over between calls. The event uploads read their endpoint,
 * headers and key pair through ToolUtils.ReadAwsMsg on every call. When nothing is stored they ask
 * StatisticManager to fetch the credentials again and send nothing. Results reach the caller only
 * through the listener passed to each method.
 */
package com.zentalia.statisticslibrary.model;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.UpEventBean;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.utils.AwsInterceptor;
import com.zentalia.statisticslibrary.utils.ZentaLiaInterceptor;
import com.zentalia.statisticslibrary.utils.StatisticsLog;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the statistics requests. Device registration and the upload-config fetch are signed by
 * ZentaLiaInterceptor. Event uploads are signed with the AWS credentials stored on the device. All
 * calls are asynchronous, and listeners run on an OkHttp worker thread, not the caller's.
 */
public class StatisticModel {
    private static String SECOND_TAG = "StatisticModel";
    /**
     * Application context, kept so ToolUtils.ReadAwsMsg can be called on every upload; holding the
     * Application rather than an Activity does not keep any screen alive.
     */
    private Context context;

    public StatisticModel(Application application){
        this.context = application;
    }


    /**
     * 上传单条事件
     * @param message
     * @param onUpEventListener
     */
    public void reportEvent(final String message , final OnUpEventListener onUpEventListener){

        // The newline is added before encoding, so each decoded record ends in a line break; for
        // message "a" the bytes are 'a','\n' and the record data is "YQo=".
        final String msg = message + "\n";
        // Credentials are read again on each call, so new values saved elsewhere take effect on
        // the next upload without rebuilding this model.
        final DeviceBackData.ApiBean.DataBean awsMsg = ToolUtils.ReadAwsMsg(context);
        //如果为空，则说明没有awsmsg,重新执行注册流程
        if(awsMsg == null){
            // The callback passed is null and this message is dropped, not queued for retry here.
            StatisticManager.getInstance().reGetAwsMsg(null);
            return;
        }
        //任一字段为空时不上传
        if(awsMsg.getEndpoint().equals("") ||
                awsMsg.getContent_type().equals("")||
                awsMsg.getId().equals("")||
                awsMsg.getCert().equals("")||
                awsMsg.getStreamname().equals("")){
            // Returns without calling the listener, so the caller gets no error for incomplete
            // credentials; a getter returning null here would throw instead, since equals is
            // called on each result.
            return;
        }

        //构造aws认证拦截器
        final AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                // Hands out the stored id and cert as a fixed key pair each time it is asked;
                // refresh does nothing, so this request always signs with the values read above.
                return new BasicAWSCredentials(awsMsg.getId(), awsMsg.getCert());
            }
            @Override
            public void refresh() {
            }
        };
        // Service and region come from the same stored record and are passed to the interceptor
        // with the provider; they are not part of the empty-field test above.
        AwsInterceptor awsInterceptor = new AwsInterceptor(credentialsProvider, awsMsg.getService(), awsMsg.getRegion());
        //构造okhttpclient拦截器
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(awsInterceptor).build();

        Request.Builder requestBuilder = new Request.Builder();
        //构造请求体
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The body holds the stream name and a records list with exactly one entry for this
        // message.
        UpEventBean bean = new UpEventBean(awsMsg.getStreamname());
        ArrayList<UpEventBean.RecordsBean> recordsBeans = new ArrayList<>();
        UpEventBean.RecordsBean recordsBean = new UpEventBean.RecordsBean();
        // getBytes uses the platform default charset; NO_WRAP keeps out the line breaks and
        // trailing newline that Base64.DEFAULT would put into the encoded value.
        recordsBean.setData(Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP));
        recordsBeans.add(recordsBean);
        bean.setRecords(recordsBeans);

        // With a null MediaType the body carries no content type of its own, so the Content-Type
        // header added below from stored data is the one sent.
        RequestBody body = RequestBody.create((MediaType)null, gson.toJson(bean));

        // These headers are on the request before it is enqueued, so they are already present when
        // AwsInterceptor runs.
        Request.Builder rbuilder = requestBuilder.url(awsMsg.getEndpoint())
                .addHeader("X-Amz-Target", awsMsg.getAmz_target())
                .addHeader("Content-Type", awsMsg.getContent_type())
                .addHeader("X-Amz-Security-Token", awsMsg.getToken())
                .post(body);

        Call call = okHttpClient.newCall(rbuilder.build());
        // Exactly one of onSuccess, onExpire or onError is called per request, unless parsing
        // throws first.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUpEventListener.onError(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 200 is sorted by its text: a body containing FailedPutCount is parsed as
                // EventBackData even if some records failed, a token message means expired
                // credentials and returns the original message without the added newline, and any
                // other text goes to onError.
                if(response.code()==200){
                    String result = new String(response.body().bytes());
                    if(result.contains("FailedPutCount")){
                        EventBackData eventBackData = new Gson().fromJson(result, EventBackData.class);
                        onUpEventListener.onSuccess(eventBackData);
                    }else if(result.contains("The security token included")){
                        onUpEventListener.onExpire(message);
                    }else{
                        onUpEventListener.onError(result);
                    }
                }else {
                    // The body is closed because it is not read on this branch; the error text
                    // carries no status code.
                    response.close();
                    onUpEventListener.onError("获取失败");
                }

            }
        });
    };

    /**
     * 上传多条事件
     * @param message
     * @param onUpEventsListener
     */
    public void reportEvents(final List<String> message, final OnUpEventsListener onUpEventsListener){

        // A null or empty list returns without calling the listener, so a request with an empty
        // records array is never sent.
        if(message == null || message.size()<1)return;

        // Same credential read and checks as reportEvent; a missing record triggers a new fetch
        // and drops this whole batch.
        final DeviceBackData.ApiBean.DataBean awsMsg = ToolUtils.ReadAwsMsg(context);
        //如果为空，则说明没有awsmsg,重新执行注册流程
        if(awsMsg == null){
            StatisticManager.getInstance().reGetAwsMsg(null);
            return;
        }
        //任一字段为空时不上传
        if(awsMsg.getEndpoint().equals("") ||
                awsMsg.getContent_type().equals("")||
                awsMsg.getId().equals("")||
                awsMsg.getCert().equals("")||
                awsMsg.getStreamname().equals("")){
            return;
        }

        //构造aws认证拦截器
        final AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(awsMsg.getId(), awsMsg.getCert());
            }
            @Override
            public void refresh() {
            }
        };
        AwsInterceptor awsInterceptor = new AwsInterceptor(credentialsProvider, awsMsg.getService(), awsMsg.getRegion());
        //构造okhttpclient拦截器
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(awsInterceptor).build();

        Request.Builder requestBuilder = new Request.Builder();
        //构造请求体
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        UpEventBean bean = new UpEventBean(awsMsg.getStreamname());
        ArrayList<UpEventBean.RecordsBean> recordsBeans = new ArrayList<>();
        // One record per message in list order, each with its own trailing newline; three messages
        // give three records in a single request.
        for (int i=0 ; i< message.size(); i++){
            UpEventBean.RecordsBean recordsBean = new UpEventBean.RecordsBean();
            recordsBean.setData(Base64.encodeToString((message.get(i)+"\n").getBytes(), Base64.NO_WRAP));
            recordsBeans.add(recordsBean);
        }
        bean.setRecords(recordsBeans);
        RequestBody body = RequestBody.create((MediaType)null, gson.toJson(bean));

        Request.Builder rbuilder = requestBuilder.url(awsMsg.getEndpoint())
                .addHeader("X-Amz-Target", awsMsg.getAmz_target())
                .addHeader("Content-Type", awsMsg.getContent_type())
                .addHeader("X-Amz-Security-Token", awsMsg.getToken())
                .post(body);

        Call call = okHttpClient.newCall(rbuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUpEventsListener.onError(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==200){
                    String result = new String(response.body().bytes());
                    if(result.contains("FailedPutCount")){
                        EventBackData eventBackData = new Gson().fromJson(result, EventBackData.class);
                        onUpEventsListener.onSuccess(eventBackData);
                    }else if(result.contains("The security token included in the request is invalid.")){
                        onUpEventsListener.onExpire(message);
                    }else{
                        onUpEventsListener.onError(result);
                    }
                }else {
                    // The error text carries the status code and the body; reading the body with
                    // bytes() also closes it.
                    onUpEventsListener.onError("获取失败code="+response.code()+"   msg="+new String(response.body().bytes()));
                }

            }
        });
    };

    /**
     * 注册设备
     */
    public void initDevice(String url, String project, String bodyJson, String uuid, final OnUpDeviceListener onUpDeviceListener){
        // The try covers only building and enqueuing; anything thrown inside the callbacks later
        // runs on another thread and is not caught here.
        try{
            // The signature and the X-Zentalia-Content header are computed from this string, not
            // from the body actually sent. That is why the same bodyJson is passed to both.
            ZentaLiaInterceptor zentaLiaInterceptor = new ZentaLiaInterceptor(project,"android",uuid,bodyJson);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(zentaLiaInterceptor).build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyJson);
            Request.Builder requestBuilder = new Request.Builder();
            Request.Builder rbuilder = requestBuilder.url(url)
                    .post(body);

            Call call = okHttpClient.newCall(rbuilder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onUpDeviceListener.onError(e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 200 body is handed to Gson with no content check, so text that does not
                    // parse as DeviceBackData makes fromJson throw on the worker thread.
                    if(response.code()==200){
                        String result = new String(response.body().bytes());

                        DeviceBackData eventBackData = new Gson().fromJson(result, DeviceBackData.class);
                        onUpDeviceListener.onSuccess(eventBackData);
                    }else {
                        response.close();
                        onUpDeviceListener.onError("获取失败");
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取上传配置
     */
    public void getUpMessage(final String project, final String json, final String uuid, final OnGetUpLoadMessageListener onGetUpLoadMessageListener){
        // Same signing as initDevice: json serves both as the signed content and as the body sent.
        ZentaLiaInterceptor zentaLiaInterceptor = new ZentaLiaInterceptor(project,"android",uuid,json);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(zentaLiaInterceptor).build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request.Builder requestBuilder = new Request.Builder();
        // The URL is built from the static serverUrl at call time, so StatisticManager must have
        // it set before this runs.
        Request.Builder rbuilder = requestBuilder.url(StatisticManager.serverUrl + "/datav2/log/upload")
                .post(body);

        Call call = okHttpClient.newCall(rbuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onGetUpLoadMessageListener.onFaile(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==200){
                    // contains matches any substring, so a request json with a "uuid" key already
                    // passes this test.
                    if(!json.contains("id")){//请求参数中没有id时视为数据异常
                        response.close();
                        onGetUpLoadMessageListener.onFaile(new Exception("服务器数据异常"));
                        return;
                    }
                    String result = new String(response.body().bytes());
                    StatisticsLog.i("getUpMessage = " + result);
                    UpLoadMessage uploadMessage = new Gson().fromJson(result, UpLoadMessage.class);
                    // A response that parses to null or has no api field is reported through
                    // onFaile with the raw text attached.
                    if(uploadMessage != null && uploadMessage.getApi() != null ){
                        onGetUpLoadMessageListener.onSuccess(uploadMessage);
                    }else {
                        onGetUpLoadMessageListener.onFaile(new Exception("null upload message = "+result));
                    }
                }else {
                    String result = new String(response.body().bytes());
                    Exception e = new Exception("获取失败"+result);
                    onGetUpLoadMessageListener.onFaile(e);
                }
            }
        });

    };

    /**
     * 获取设备状态
     */
    public void getDeviceStatus(Map<String,Object> params){

    };

}
