package server;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
  * Holds the server's SSL context, made from the server's key store
  * (SSLKeyStoreURLString, by default the class-path resource
  * /resources/.keystore; JKS or PKCS12).  Without a key store the server
  * still starts, but has no SSL context.
  */
public class ServerSSLContext
{
  // password of the key store and of its key
  private static final String sKeyStorePassword = "acmeserver";

  private static final String[] saKeyStoreTypes = { "JKS", "PKCS12" };

  private static SSLContext sslContext;

  public static void init(Server s)
  {
    String sURL = null;
    try
    {
      sURL = s.getConfig().getServerSSLKeyStoreURLString();
      KeyStore ks = loadKeyStore(sURL);
      KeyManagerFactory kmf =
        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, sKeyStorePassword.toCharArray());
      SSLContext sslc = SSLContext.getInstance("TLS");
      sslc.init(kmf.getKeyManagers(), null, null);
      sslContext = sslc;
      Log.log("SSL context initialized from key store " + sURL);
    }
    catch (Exception e)
    {
      if (sURL == null)
        Log.log("No SSL context: key store /resources/.keystore is not on the class path");
      else
        Log.log("No SSL context: could not load key store " + sURL + ": " + e);
    }
  }

  public static SSLContext getSSLContext()
  {
    return sslContext;
  }

  private static KeyStore loadKeyStore(String sURL) throws Exception
  {
    Exception eLast = null;
    for (int i = 0; i < saKeyStoreTypes.length; i++)
    {
      InputStream is = new URL(sURL).openStream();
      try
      {
        KeyStore ks = KeyStore.getInstance(saKeyStoreTypes[i]);
        ks.load(is, sKeyStorePassword.toCharArray());
        return ks;
      }
      catch (Exception e)
      {
        eLast = e;
      }
      finally
      {
        is.close();
      }
    }
    throw eLast;
  }
}
