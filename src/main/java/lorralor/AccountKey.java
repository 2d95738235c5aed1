/*
 * Pairs a name with a profile item, and matches another pair when the names agree ignoring case
 * and the profile ids are equal.
 */
package lorralor;

public final class AccountKey {
   public String name;
   public LocatedItem profile;

   public AccountKey() {
   }

   public AccountKey(String name, LocatedItem profile) {
      this.name = name;
      this.profile = profile;
   }

   public final boolean matches(AccountKey other) {
      return other.name.equalsIgnoreCase(this.name) && this.profile.getId() == other.profile.getId();
   }
}
