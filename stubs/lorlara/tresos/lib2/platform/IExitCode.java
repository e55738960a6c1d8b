/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.platform;

public interface IExitCode {
    int OK = 0;
}
