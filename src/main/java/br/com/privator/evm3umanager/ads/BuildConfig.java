package br.com.privator.evm3umanager.ads;

/**
 * Build constants of the "ads" flavour (written by hand: the Maven build has no flavours).
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "br.com.privator.evm3umanager.ads";
  public static final String FLAVOR = "ads";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
