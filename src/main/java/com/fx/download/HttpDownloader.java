/*
 * Worker thread that downloads one URL into one file, resuming from the file's current length with
 * an HTTP Range request. The owning service starts it, flags it through pause, resume and cancel,
 * and polls its size and speed. Results go back through the supplied Handler. An empty message
 * with what 1 reports progress, sent only when more than a second has passed since the last one. A
 * message holding a state string (Success, NetError, UnknowError or FileSizeNotMatch) reports the
 * end, and it is sent on every exit except an interrupted sleep or a cancel seen at the loop
 * check. A static block installs a process-wide default SSL socket factory and hostname verifier
 * for every HttpsURLConnection, and server certificates are checked by FXTrustManager.
 */
package com.fx.download;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpDownloader extends Thread{
    private String filePath;
    private String url;
    /**
     * Written only by this thread and read by the service; volatile so those reads see recent
     * values. It starts at the existing file length when resuming.
     */
    private volatile long downloadedSize;
    private volatile boolean paused = false;
    private volatile boolean canceled = false;
    private Handler handler;
    /**
     * Starts at 1 so the service's percent math can't divide by zero before the real length is
     * read.
     */
    private volatile long totalFileSize = 1;
    private static int bufferSize=4*1024;
    private static int progressUpdateInterval=1000;
    /**
     * The initial 1000 is far below currentTimeMillis, so the first successful read already posts
     * a progress message.
     */
    private long lastTicks=progressUpdateInterval;
    private SpeedBuilder speedBuilder=new SpeedBuilder(10);
    //==============限速==============
    private static int sleepTimeForSpeedLimit=-1;

    public static void setLimitSpeed(int speed) {
        if(speed>0) //限速bytes/s
        {
            // One buffer is read per sleep; e.g. 102400 bytes/s gives 4096*1000/102400+1 = 41 ms.
            // Speeds above 4096000 make the quotient 0, so the sleep is 1 ms.
            sleepTimeForSpeedLimit=bufferSize*1000/speed+1;
        }else{
            sleepTimeForSpeedLimit=-1;//speed=Limitless
        }
    }
    //================================

    public HttpDownloader(String filePath, String url, Handler handler){
        this.setName("HttpDownloader");
        this.filePath = filePath;
        this.url = url;
        this.handler = handler;
        speedBuilder.Init();
    }

    public void pauseDownload(){
        paused = true;
    }

    public void resumeDownload(){
        paused = false;
        speedBuilder.Init();
    }

    /**
     * interrupt ends a pause or rate-limit sleep at once with InterruptedException. run swallows
     * that without posting an end message.
     */
    public void cancelDownload(){
        canceled = true;
        interrupt();
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    /**
     * Returns 0 while paused or after the end. Otherwise it returns whatever SpeedBuilder derives
     * from the current byte count.
     */
    public float getSpeed(){
        if(paused)
            return 0;
        if(canceled)
            return 0;
        return speedBuilder.GetSpeed(downloadedSize);
    }

    /**
     * Setting canceled makes getSpeed return 0 and stops the loop. The message keeps
     * obtainMessage's default what of 0, which the service treats as the end.
     */
    private void setDownloadOver(String state)
    {
        Log.i("HttpDownloader", "setDownloadOver:"+state+"  "+filePath  );
        canceled=true;
        Message m = handler.obtainMessage();
        m.obj=state;
        handler.sendMessage(m);
    }

    @Override
    public void run(){
        URL uRL = null;
        HttpURLConnection conn = null;
        File file = null;
        BufferedInputStream bis =null;
        BufferedOutputStream bos = null;
        try {
            uRL = new URL(url);
            file = new File(filePath);
            // An existing file is treated as a partial download, and its length becomes the resume
            // offset.
            if(file.exists()){
                downloadedSize = file.length();
            }else{
                if(!file.getParentFile().exists())
                {
                    if(!file.getParentFile().mkdirs()) {
                        setDownloadOver("UnknowError");
                        return;
                    }
                }
                file.createNewFile();
            }

            // The first plain request is used only to learn the total length.
            conn = (HttpURLConnection) uRL.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // getContentLengthLong returns -1 when the length is unknown. Before API 24 the
                // header is parsed instead, and a missing header throws, which ends as NetError.
                totalFileSize = conn.getContentLengthLong();
            }else{
                totalFileSize=Long.parseLong(conn.getHeaderField("Content-Length"));
            }
            Log.i("HttpDownloader", "totalFileSize:"+totalFileSize+" ,downloadedSize："+ downloadedSize  );
            // A length that is unknown or zero can't be tracked, so the download ends as NetError.
            if (totalFileSize <= 0) {
                setDownloadOver("NetError");
                return;
            } else if (downloadedSize > 0) {
                conn.disconnect();
                // A file already at least the full size counts as done without any reading.
                if (downloadedSize >= totalFileSize) {
                    Log.i("HttpDownloader", "downloadedSize >= totalFileSize,"+ downloadedSize +"   "+totalFileSize);
                    setDownloadOver("Success");
                    return;
                }
                // 断点续传：从已下载的位置继续请求
                conn = (HttpURLConnection) uRL.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Requests bytes from the offset to the end, e.g. bytes=1048576- for a 1 MB
                // partial file. totalFileSize keeps the full length from the first request, so
                // downloadedSize keeps counting toward it.
                conn.setRequestProperty("Range", "bytes="+downloadedSize+"-");
                conn.connect();
                // A server that ignores Range answers 200 with the whole file, which then
                // replaces the partial one from its start.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    downloadedSize = 0;
                }
            }

            // Opened in append mode when resuming, so new bytes follow the resumed offset.
            bos = new BufferedOutputStream(new FileOutputStream(file, downloadedSize > 0));
            bis = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[bufferSize];
            int size = 0;
            while ((!canceled)) {
                // Sleeps in one-second steps and rechecks canceled after each one.
                if (paused) {
                    Thread.sleep(1000);
                    continue;
                }

                // Never asks for more than the bytes still expected; e.g. with 1000 bytes left, at
                // most 1000 are read.
                if(totalFileSize-downloadedSize<bufferSize)
                {
                    size= bis.read(buf,0,(int)(totalFileSize-downloadedSize));
                }else{
                    size= bis.read(buf,0,bufferSize);
                }

                // A read of -1 means the stream ended before totalFileSize was reached, and it is
                // reported as UnknowError.
                if (size>0) {
                    downloadedSize += size;

                    long ticks= System.currentTimeMillis();
                    // Progress is posted at most once per interval, not once per buffer.
                    if((ticks-lastTicks>progressUpdateInterval))
                    {
                        lastTicks=ticks;
                        handler.sendEmptyMessage(1);
                    }

                    // The write follows the progress post, so a reported size can run one buffer
                    // ahead of the file.
                    bos.write(buf, 0, size);
                    if (downloadedSize >= totalFileSize) {
                        // Equal means Success, and more bytes than expected ends as
                        // FileSizeNotMatch.
                        if(downloadedSize==totalFileSize)
                            setDownloadOver("Success");
                        else
                            setDownloadOver("FileSizeNotMatch");
                        return;
                    }
                } else {
                    setDownloadOver("UnknowError");
                    return;
                }

                // Only full reads trigger the limit sleep, so the final short read returns without
                // a delay.
                if(sleepTimeForSpeedLimit>0&&(size==bufferSize))
                    Thread.sleep(sleepTimeForSpeedLimit);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the sleeps throw InterruptedException, and that comes from cancelDownload, so
            // it ends quietly. Other failures, including timeouts, become NetError.
            if(!(e instanceof InterruptedException)) {
                setDownloadOver("NetError");
            }
        }finally {
            try {
                if (bos != null) {
                    // Flushed even on failure, so bytes already read stay in the file for the next
                    // resume. The file is closed even when the flush fails.
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //静态代码块 初始化时调用
    //初始化SSL配置
    static
    {
        // Runs once when the class loads, before any download. Failures are ignored, which leaves
        // the platform defaults in place.
        try {
            setTrustManager();
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // Wraps the platform's default verifier and rejects an empty hostname before
            // delegating.
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> {
                if (hostname.isEmpty()) {
                    return false;
                }
                return defaultVerifier.verify(hostname, session);
            });

        }catch (Exception e){

        }
    }

    //FX安全模式SSL证书
    private static void setTrustManager() {
        try {
            FXTrustManager trustManager = new FXTrustManager();
            TrustManager[] trustManagers = new TrustManager[]{trustManager};

            // The null arguments select the default key managers and random source. The resulting
            // factory becomes the default for every HttpsURLConnection in the process.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a server only if authType is one of the listed names, the leaf certificate is
     * within its validity dates, and the platform's default trust manager accepts the whole chain.
     */
    private static class FXTrustManager implements X509TrustManager{
        /**
         * These names are compared with authType, ignoring case, in checkServerTrusted.
         */
        public static final String KEY_RSA = "RSA";
        public static final String KEY_ECC = "ECDSA";
        public static final String KEY_RSA_ECC = "ECDHE_RSA";
        public static final String KEY_ECC_ECC = "ECDHE_ECDSA";
        public static final String KEY_RSA_DHE = "DHE_RSA";
        // TLS 1.3 names no key exchange, so any certificate comes with this authType.
        public static final String KEY_TLS13 = "GENERIC";

        // 系统默认的证书校验
        private final X509TrustManager defaultTrustManager;

        public FXTrustManager() throws GeneralSecurityException
        {
            super();
            // Initialising with a null key store loads the system's default trusted certificates.
            // The first X509TrustManager found is kept, and if none exists, construction fails,
            // which setTrustManager catches.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new KeyStoreException("No default X509TrustManager");
            }
            defaultTrustManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) {
            // 空方法，不检查客户端证书
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // 检查服务器证书，支持RSA证书和ECC证书
            if (chain == null || chain.length == 0) {
                throw new IllegalArgumentException("Certificate is null or empty");
            }
            if (authType == null || authType.length() == 0) {
                throw new IllegalArgumentException("Authtype is null or empty");
            }
            if (authType.equalsIgnoreCase(KEY_RSA_ECC) || authType.equalsIgnoreCase(KEY_ECC_ECC)
                    || authType.equalsIgnoreCase(KEY_RSA) || authType.equalsIgnoreCase(KEY_ECC)
                    || authType.equalsIgnoreCase(KEY_RSA_DHE) || authType.equalsIgnoreCase(KEY_TLS13)) {
                // 检查证书有效期
                try {
                    // Only the leaf certificate is date-checked here. A certificate that is
                    // expired or not yet valid becomes a CertificateException before the chain
                    // check runs.
                    chain[0].checkValidity();
                } catch (Exception e)
                {
                    throw new CertificateException("Certificate is not valid or trusted");
                }
                // 检查证书链是否由受信任的颁发机构签发
                defaultTrustManager.checkServerTrusted(chain, authType);
            } else {
                // 如果证书用的不是FX支持的证书类型，认为它是不可信证书
                throw new CertificateException("Certificate is not trust");
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            // 空方法，没有要指定的受信任的证书颁发机构
            return null;
        }
    }
}
