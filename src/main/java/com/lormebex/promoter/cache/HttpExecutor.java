/*
 * Sends one HTTP request per execute call through Apache HttpClient and gathers the reply into a
 * CachedResponse. Each call creates a new DefaultHttpClient with the class-wide timeouts and
 * builds a GET, POST, PUT, DELETE or OPTIONS request from the RequestUrl, the header map and an
 * optional body. It then copies the response headers, the parsed body, the raw text and the status
 * code. Errors raised while sending or reading are not thrown; instead they are marked as a
 * negative content length. The connection manager is shut down in finally, and close repeats this
 * for the client kept from the last call.
 */
package com.lormebex.promoter.cache;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpExecutor {

    /**
     * Tempo limite para estabelecimento de uma conexão entre o client e servidor alvo.
     */
    private static int connectTimeout = 15000;


    /**
     * Tempo limite para estabelecimento de uma leitura de dados.
     */
    private static int socketTimeout = 10000;

    /**
     * Replaced on every execute call and kept only so close can reach the most recent client.
     */
    private DefaultHttpClient client;


    public final ResponseBase execute(RequestUrl requestUrl, HttpMethod method, MultiValueMap headers,
                                      RequestBody body, ResponseParser responseParser) {
        // Both timeouts are in milliseconds: 15000 allows 15 s to connect, and 10000 allows 10 s
        // of silence between reads.
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
        client = new DefaultHttpClient(httpParameters);
        // Built before the try block, so an exception here, for example from body.createEntity,
        // reaches the caller instead of becoming an error code.
        HttpUriRequest httpRequest = createRequest(requestUrl, method, headers, body);

        CachedResponse response = new CachedResponse();
        try {
            HttpResponse httpResponse = client.execute(httpRequest);

            for (Header header : httpResponse.getAllHeaders()) {
                response.putHeader(header.getName(), header.getValue());
            }
            // The body is only parsed when there is an entity. A response without one keeps no
            // data and no text.
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                // parse must run first, because the parser fills its raw body while reading the
                // entity.
                response.setData(responseParser.parse(entity));
                // The raw body is stored through setText, and it is null unless Request.keepRawBody
                // is set.
                response.setText(responseParser.getRawBody());
            }
            // Only reached when everything above succeeded. After an exception, setStatusCode is
            // never called.
            response.setStatusCode(httpResponse.getStatusLine().getStatusCode());

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            response.setContentLength(-100);
        } catch (IOException e) {
            e.printStackTrace();
            response.setContentLength(-200);

        } catch (Exception e) {
            e.printStackTrace();
            response.setContentLength(-300);
        } finally {
            //Fecha a conexão quando não for mais usada.
            try {
                // Runs after the parsers have read the whole entity into a String inside the try
                // block, so shutting down loses no data.
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    private static DefaultHttpClient createClient() {
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
        return new DefaultHttpClient(httpParameters);
    }

    private HttpUriRequest createRequest(RequestUrl requestUrl, HttpMethod method, MultiValueMap headers, RequestBody body) {
        HttpUriRequest httpRequest = null;
        // Only these five methods build a request.
        switch (method) {
            case GET:
                httpRequest = createGet(requestUrl, headers);
                break;
            case POST:
                httpRequest = createPost(requestUrl, headers, body);
                break;
            case PUT:
                httpRequest = createPut(requestUrl, headers, body);
                break;
            case DELETE:
                httpRequest = createDelete(requestUrl, headers);
                break;
            case OPTIONS:
                httpRequest = createOptions(requestUrl, headers);
                break;
        }
        return httpRequest;
    }

    private HttpUriRequest createGet(RequestUrl requestUrl, MultiValueMap headers) {
        // GET, DELETE and OPTIONS target toFullUri, while POST and PUT use toUri and send data in
        // an entity.
        HttpGet httpRequest = new HttpGet(requestUrl.toFullUri());
        applyHeaders(httpRequest, headers);
        return httpRequest;
    }

    private HttpUriRequest createPost(RequestUrl requestUrl, MultiValueMap headers, RequestBody body) {
        HttpPost httpRequest = new HttpPost(requestUrl.toUri());
        applyHeaders(httpRequest, headers);
        // A null body, or a body whose createEntity returns null, sends the POST with no entity.
        if (body != null) {
            HttpEntity entity = body.createEntity(requestUrl);
            if (entity != null) {
                httpRequest.setEntity(entity);
            }
        }
        return httpRequest;
    }

    private HttpUriRequest createPut(RequestUrl requestUrl, MultiValueMap headers, RequestBody body) {
        HttpPut httpRequest = new HttpPut(requestUrl.toUri());
        applyHeaders(httpRequest, headers);
        if (body != null) {
            HttpEntity entity = body.createEntity(requestUrl);
            if (entity != null) {
                httpRequest.setEntity(entity);
            }
        }
        return httpRequest;
    }

    private HttpUriRequest createDelete(RequestUrl requestUrl, MultiValueMap headers) {
        HttpDelete httpRequest = new HttpDelete(requestUrl.toFullUri());
        applyHeaders(httpRequest, headers);
        return httpRequest;
    }

    private HttpUriRequest createOptions(RequestUrl requestUrl, MultiValueMap headers) {
        HttpOptions httpRequest = new HttpOptions(requestUrl.toFullUri());
        applyHeaders(httpRequest, headers);
        return httpRequest;
    }


    private static void applyHeaders(HttpUriRequest httpRequest, MultiValueMap headers) {
        if (headers != null && headers.size() > 0) {
            // Keys must be Strings and values lists of Strings. Each value becomes a separate
            // header line, in the map's order.
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                String name = (String) entry.getKey();
                for (String value : (List<String>) entry.getValue()) {
                    httpRequest.addHeader(name, value);
                }
            }
        }
    }

    /**
     * Shuts down the connection manager of the client from the last execute call. Any failure is
     * printed, not thrown.
     */
    public final void close() {
        try {
            if (client != null) {
                ClientConnectionManager connectionManager =
                        client.getConnectionManager();
                if (connectionManager != null) {
                    connectionManager.shutdown();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
