/*
 * Holds only a package-visible SurveyAppMainActivity reference and has no methods.
 */
package elmevo.kyc.verify;

public class MYUDPServer {

    SurveyAppMainActivity parent;
}
