/*
 * Declares four named constants with no fields or methods of their own.
 */
package elmevo.kyc.verify.utilities;

public enum ApiKey {
    UserName,
    ProjectName,
    Data,
    ProcName;
}
