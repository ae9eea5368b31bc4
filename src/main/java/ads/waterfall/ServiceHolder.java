/*
 * Holds one shared ServiceRegistry, created on first use of this class.
 */
package ads.waterfall;

public abstract class ServiceHolder {

    public static final ServiceRegistry serviceHolder = new ServiceRegistry();
}
