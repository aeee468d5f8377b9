// Stand-in for the consent platform's record of a vendor outside the IAB list (the platform is not
// served here): its callers only keep it in a list, so it has no members.
package consent.vendors;

public class NonIabVendor {
}
