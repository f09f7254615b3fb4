package pt.ixvilix.sociedadeportuguesadecardiologia;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
