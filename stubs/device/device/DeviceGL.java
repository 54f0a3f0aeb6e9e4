/*
 * Device stand-in (tests and the start only): the GPU. OpenGL ES 2.0 and 1.0 as Java proxies that
 * draw nothing: object ids count up from 1, shaders compile and programs link, framebuffers are
 * complete, and every other call answers 0, false or "".
 */
package device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class DeviceGL {
    private static final String VERSION = "OpenGL ES 2.0 device stand-in";

    private DeviceGL() {
    }

    public static GL20 gl20() {
        final int[] nextId = {1};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glCreateShader") || name.equals("glCreateProgram") || name.startsWith("glGen")) {
                        if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                            IntBuffer ids = (IntBuffer) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                ids.put(ids.position() + i, nextId[0]++);
                            }
                            return null;
                        }
                        return nextId[0]++;
                    }
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        int pname = (Integer) args[1];
                        boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                        ((IntBuffer) args[2]).put(0, status ? GL20.GL_TRUE : 0);
                        return null;
                    }
                    if (name.equals("glGetString")) {
                        // The same text is returned whatever name is asked for (vendor, renderer,
                        // version or extensions), unlike a real driver.
                        return VERSION;
                    }
                    if (name.equals("glCheckFramebufferStatus")) {
                        return GL20.GL_FRAMEBUFFER_COMPLETE;
                    }
                    return defaultValue(method.getReturnType());
                });
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? VERSION : defaultValue(method.getReturnType()));
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == String.class) {
            return "";
        }
        return null;
    }
}
