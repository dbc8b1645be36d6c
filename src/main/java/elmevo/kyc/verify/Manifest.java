/*
 * Holds two permission-name constants; in this package, plain Manifest means this class, not
 * android.Manifest.
 */
package elmevo.kyc.verify;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="elmevo.kyc.verify.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.permission.MAPS_RECEIVE";
    }
}
