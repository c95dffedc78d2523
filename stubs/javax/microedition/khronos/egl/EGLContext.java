package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in, on the JVM test host only, for the platform's EGLContext (not the platform's code). The
 * platform's class makes an EGL whose natives the JVM lacks, and Robolectric loads no javax.* class
 * in its sandbox, so it cannot shadow it. This one's EGL answers every call with nothing (no
 * display, no config), like a device without EGL; MapView then keeps its floor of 2048.
 */
public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
