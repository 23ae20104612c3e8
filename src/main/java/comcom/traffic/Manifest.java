package comcom.traffic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="comcom.traffic.permission.JPUSH_MESSAGE";
  }
}
