/*
 * Wraps an HTTP response whose body is an InputStream and exposes its status code, headers and
 * body. The body may be null, and getBytes, close and getAvailable each handle that case.
 * getStream and getBytes share the same stream, so reading through one consumes it for the other,
 * and close releases it.
 */
package com.fenreria.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class StreamResponse
{

    private final HttpClientRequest.Response<InputStream> result;

    public StreamResponse(HttpClientRequest.Response<InputStream> result)
    {
        this.result = result;
    }

    public InputStream getStream()
    {
        return result.body;
    }

    public byte[] getBytes() throws IOException
    {
        // A null body gives null rather than an empty array.
        if (result.body != null)
        {
            return AppUtils.toByteArray(result.body);
        }
        else
        {
            return null;
        }
    }

    /**
     * Errors from closing are printed and swallowed, so callers need no try block.
     */
    public void close()
    {
        if (result.body != null)
        {
            try
            {
                result.body.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public int getStatusCode()
    {
        return result.statusCode;
    }

    /**
     * Gives 0 for a null body or when available throws; the value is InputStream's estimate of
     * bytes readable without blocking, not the total length.
     */
    public int getAvailable()
    {
        if (result.body == null)
        {
            return 0;
        }
        try
        {
            return result.body.available();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public Map<String, List<String>> getHeaders()
    {
        return result.headers;
    }
}
