/*
 * Callback pair for a request's outcome; flag returns the caller's request tag.
 */
package elmevo.kyc.verify.responses;

public interface ServerResponse {
    void successResponse(Object responerString, int flag);
    void errResponse(Object errMsg, int flag);

}
