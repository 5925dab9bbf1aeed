/*
 * Performs one HTTP request on its own thread. createRequest opens the connection and writes any
 * body on the caller's thread. It also chooses where the reply goes: a file when a local path is
 * given, otherwise memory. addRequestProperty needs that connection. sendRequest starts the thread
 * only if no error has been recorded. run then checks for HTTP 200 and copies the body in
 * 1024-byte chunks. Callers read getError and getReplyData afterwards.
 */
package com.drarolix.ctl.comms;

import android.os.Build;

import com.drarolix.ctl.util.AWTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class AWURLConnectionThread extends Thread
{
    URL url;
    URLConnection connection;
    /**
     * Zero means no error. Failures store 2, 4, 8 or 14, matching the traced names.
     */
    int errorCode;
    /**
     * Exactly one of downloadStream or responseBuffer is created by createRequest, chosen by
     * hasDownloadPath.
     */
    private FileOutputStream downloadStream;
    String downloadPath;
    private ByteArrayOutputStream responseBuffer;

    AWURLConnectionThread()
    {
        // A process-wide system property, so it affects every URL connection in the app, not just
        // this one.
        if (Build.VERSION.SDK_INT <= 8)
        {
            // Disable HTTP keep-alive on API level 8 and below
            System.setProperty("http.keepAlive", "false");
        }
        errorCode = 0;
    }


    public boolean addRequestProperty (String field, String newValue)
    {
        // Requires a prior successful createRequest; connection is null before it.
        HttpURLConnection httpConnection = (HttpURLConnection)connection;
        httpConnection.setRequestProperty(field, newValue);
        return true;
    }

    /**
     * A malformed URL records 2 and an IOException records 4; both return false. Writing postData
     * calls getOutputStream, which connects and sends the body here rather than in run. A null
     * method keeps the connection's default.
     */
    public boolean createRequest(String urlString, String method, byte [] postData, String i_localPath)
    {
        try
        {
            url = new URL(urlString);
        }
        catch(MalformedURLException e)
        {
            AWTools.trace(9, "COMMERROR_BADURL " + urlString);
            errorCode = 2;
            return false;
        }


        try
        {
            connection = url.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection)connection;
            if(method != null)
                httpConnection.setRequestMethod(method);

            if (postData != null)
            {
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                output.write(postData);
                output.close();
            }

            // A null or empty path selects the in-memory buffer.
            downloadPath = i_localPath;
            if(hasDownloadPath())
                downloadStream = new FileOutputStream(downloadPath);
            else
                responseBuffer = new ByteArrayOutputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            AWTools.trace(9, "COMMERROR_FAILEDSEND");
            errorCode = 4;
            return false;
        }

        return true;
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    public boolean sendRequest()
    {
        if(errorCode == 0)
        {
            start();
            return true;
        }
        else
            return false;
    }

    public int getError()
    {
        return errorCode;
    }

    /**
     * Returns null in download mode. If called before run finishes, it returns only the bytes read
     * so far.
     */
    public byte[] getReplyData()
    {
        if(!hasDownloadPath())
            return responseBuffer.toByteArray();
        else
            return null;
    }

    @Override
    public void run()
    {
        Thread.currentThread().setName("AWURLConnectionThread");
        try
        {
            // Has no effect when createRequest already connected while writing a body.
            connection.connect();
            HttpURLConnection httpConnection = (HttpURLConnection)connection;
            // Any status other than 200, including other 2xx codes, records 4. The memory buffer
            // is then left empty, so getReplyData returns an empty array.
            if(httpConnection.getResponseCode()!= HttpURLConnection.HTTP_OK)
            {
                AWTools.trace(9, "COMMERROR_FAILEDSEND responseCode: " + httpConnection.getResponseCode());
                errorCode = 4;
                httpConnection.disconnect();
                if (hasDownloadPath())
                    downloadStream.close();
            }
            else
            {
                FilterInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                byte data[] = new byte[1024];
                int count;

                if (Build.VERSION.SDK_INT <= 8)
                {
                    // On API level 8 and below, check for a gzipped result and unpack it manually
                    PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, 2);
                    // The two-byte pushback lets the body be peeked at and restored before
                    // anything is read.
                    byte [] signature = new byte[2];
                    // Only the bytes read are pushed back, as a body may be shorter than two bytes.
                    int signatureLength = pushbackInputStream.read(signature );
                    if (signatureLength > 0)
                        pushbackInputStream.unread(signature, 0, signatureLength);
                    // GZIP_MAGIC is 0x8b1f, so a gzip stream starts 0x1f then 0x8b. An empty body
                    // leaves signature as zeros and is read as plain data.
                    if(signature[0] == (byte) (GZIPInputStream.GZIP_MAGIC) && (signature[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)))
                    {
                        inputStream = new GZIPInputStream(pushbackInputStream);
                    }
                    else
                        inputStream = pushbackInputStream;

                }

                try
                {
                    // read returns -1 at the end of the stream. A zero count writes nothing.
                    while ((count = inputStream.read(data)) >= 0)
                    {
                        if (hasDownloadPath())
                            downloadStream.write(data, 0, count);
                        else
                            responseBuffer.write(data, 0, count);
                    }
                }
                finally
                {
                    // Also runs on a read failure, whose exception then reaches the IOException
                    // handler below and records 8.
                    inputStream.close();
                    httpConnection.disconnect();
                    if (hasDownloadPath())
                        downloadStream.close();
                }
            }
        }
        catch (SocketException e)
        {
            // SocketException is a subclass of IOException, so this handler must come first to
            // record 14 rather than 8.
            AWTools.trace(9, "AWURLConnectionThread.run: COMMERROR_FAILEDTOOPENSOCKET");
            errorCode = 14;
            e.printStackTrace();
        }
        catch (IOException e)
        {
            AWTools.trace(9, "AWURLConnectionThread.run: COMMERROR_FAILEDREAD");
            errorCode = 8;
            e.printStackTrace();
        }
    }

    /**
     * Treats null and "" alike, as no file target.
     */
    private boolean hasDownloadPath()
    {
        return ((downloadPath != null) && !downloadPath.equals(""));
    }
}
