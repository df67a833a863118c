package keystore;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for Android's "AndroidKeyStore" JCA provider (the device's key store, which Robolectric
 * lacks): a KeyStore of that name holding secret keys in memory for the life of the process, and
 * an AES KeyGenerator that takes a KeyGenParameterSpec and stores the key under its alias. The
 * keys are plain JDK AES keys, so the JDK's ciphers do the real work with them.
 */
public final class AndroidKeyStore extends Provider {
  private final Map<String, Key> keys = new ConcurrentHashMap<>();

  private AndroidKeyStore() {
    super("AndroidKeyStore", "1.0", "in-memory stand-in for the Android key store");
    putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
      @Override
      public Object newInstance(Object parameter) {
        return new Store(keys);
      }
    });
    putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
      @Override
      public Object newInstance(Object parameter) {
        return new Generator(keys);
      }
    });
  }

  /** Installs the provider once per process, as the device has it. */
  public static synchronized void install() {
    if (Security.getProvider("AndroidKeyStore") == null) {
      Security.addProvider(new AndroidKeyStore());
    }
  }

  static final class Generator extends KeyGeneratorSpi {
    private final Map<String, Key> keys;
    private KeyGenParameterSpec spec;

    Generator(Map<String, Key> keys) {
      this.keys = keys;
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      if (!(params instanceof KeyGenParameterSpec)) {
        throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
      }
      spec = (KeyGenParameterSpec) params;
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new IllegalStateException("KeyGenParameterSpec required");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
      throw new IllegalStateException("KeyGenParameterSpec required");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      try {
        KeyGenerator jdk = KeyGenerator.getInstance("AES", "SunJCE");
        jdk.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256);
        // This JDK key's getEncoded gives its raw bytes, and it carries none of the spec's
        // purposes, block modes or paddings, so every cipher use of it is allowed; the device
        // store's keys give null from getEncoded and refuse uses the spec did not grant.
        SecretKey key = jdk.generateKey();
        keys.put(spec.getKeystoreAlias(), key);
        return key;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  static final class Store extends KeyStoreSpi {
    private final Map<String, Key> keys;

    Store(Map<String, Key> keys) {
      this.keys = keys;
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {}

    @Override
    public Key engineGetKey(String alias, char[] password) {
      return keys.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
      keys.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
      return Collections.enumeration(keys.keySet());
    }

    @Override
    public int engineSize() {
      return keys.size();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      // This gives null even for a stored key, where the device store returns the entry's creation
      // date.
      return null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      throw new UnsupportedOperationException("keys are made by the AES KeyGenerator");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException("keys are made by the AES KeyGenerator");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException("no certificates here");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException("the keys stay in memory");
    }
  }
}
