/*
 * appId starts empty and debug false until the caller sets these public fields.
 */
package settings;

/** Settings StatsReporter is started with. */
public class StatsConfig {
    public String appId = "";
    public boolean debug;
}
