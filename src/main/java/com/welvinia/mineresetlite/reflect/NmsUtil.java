package com.welvinia.mineresetlite.reflect;

import com.welvinia.mineresetlite.logging.DebugLog;
import com.welvinia.mineresetlite.lib.base.PluginBase;
import com.welvinia.mineresetlite.remap.Constants;
import com.welvinia.mineresetlite.remap.ReflectionRemapper;
import com.welvinia.mineresetlite.lib.nms.version.ServerVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class NmsUtil extends PluginBase {

	private static String serverVersion;
	private static MethodHandle craftPlayerGetHandle;
	private static Map<String, Class<?>> classCache;
	private static List<String> nmsPackages;
	private static boolean initialized;
	private static String[] emptyNames;
	private static String[] fallbackNames;
	private static MethodHandle chatComponentMethod;

	// decoded lookup strings
	private static final String[] lookupStrings;

	public static Object getNMSPlayer(Player player) {
		Object handle = null;
		try {
			handle = craftPlayerGetHandle.invoke(player);
		} catch (Throwable ex) {
			if (DebugLog.DEBUG)
				ex.printStackTrace();
		}
		return handle;
	}

	private static void initPackages() {

		// initialize packages and class cache if first time running
		if (initialized) return;

		// setup package scanner
		nmsPackages = new ArrayList<>();

		// scan the packages known to the server class loader
		Package packages[] = null;
		try {
			packages = Bukkit.class.getClassLoader().getDefinedPackages();
		} catch (Throwable ex) {
			// fall back when getDefinedPackages is unavailable
			try {
				packages = (Package[]) makePerform(Bukkit.class.getClassLoader(), lookupStrings[3]);
			} catch (Throwable perform) {
			}
		}
		if (packages != null) {
			for (Package pack : packages) {
				String pname = pack.getName();
				if (pname.startsWith(lookupStrings[5]))
					nmsPackages.add(pname);
			}
		}

		// setup class cache
		classCache = new HashMap<>();
		initialized = true;
	}

	public static Class<?> getNMSClass(String className) {
		initPackages();

		// fetch nms classes lazily to save traversal cost
		Class<?> nmsc = classCache.get(className);
		if (nmsc == null) {

			// reference loop vars
			Class<?> cls;

			// traverse all candidate packages
			for (String pack : nmsPackages) {
				try {

					// try the remapped name
					String nm = pack + "" + className;
					cls = Class.forName(ReflectionRemapper.remapType(nm));
					if (cls != null) {
						classCache.put(className, cls);
						return cls;
					}
				} catch (Exception ex) {
					if (DebugLog.DEBUG)
						ex.printStackTrace();
				}
			}

			// failed to find class
			return null;
		}

		// class already cached
		return nmsc;
	}
	
	// the second argument is ignored
	public static Class<?> getNMSClass(String className, String packageName) {
		return getNMSClass(className);
	}
	
	public static Class<?> getOBCClass(String name) {
		try {
			return Class.forName(ReflectionRemapper.remapType(lookupStrings[2] + serverVersion + "" + name));
		} catch (Exception ex) {
			if (DebugLog.DEBUG)
				ex.printStackTrace();
		}
		return null;
	}
	
	public static Object getHandle(Object entity) {

		try {

			// obtain get handle method
			Class<?> entityClass = entity.getClass();
			Class<?>[] noParams = new Class<?>[0];
			Method entityGetHandle = entityClass.getDeclaredMethod(ReflectionRemapper.remapMethod(lookupStrings[8], entityClass, noParams), noParams);

			// enable access and return nms entity get handle result
			entityGetHandle.setAccessible(true);
			return entityGetHandle.invoke(entity);
		} catch (ReflectiveOperationException ex) {
		}

		// method missing or inaccessible
		return null;
	}

	public static BufferedReader getJarReader(Class<?> cls, URL jar) {

		// look up this class's resource entry in its own jar
		BufferedReader reader = null;
		String resourceName = cls.getName().replace('.', '/') + lookupStrings[4];

		try {

			JarFile jarfile;
			CodeSource code;
			URL url;
			File file;
			JarInputStream jis;
			JarEntry nextEntry;
			code = cls.getProtectionDomain().getCodeSource();
			if (code != null) {
				url = code.getLocation();
				file = new File(url.toURI());
				jarfile = new JarFile(new File(url.toURI()));
				jis = new JarInputStream(new FileInputStream(file));

				do nextEntry = jis.getNextJarEntry();
				while (nextEntry != null && !nextEntry.getName().equals(resourceName));
				jis.close();

				// open a reader on the matching entry
				reader = new BufferedReader(new InputStreamReader(jarfile.getInputStream(nextEntry)));
			}
		} catch (Exception ex) {
		}

		return reader;
	}

	public static Object getIChatBaseComponent(String message) {

		Object chatBaseComponent;

		// a non-zero mode hands back the handle itself
		if (Constants.mode != 0) return chatComponentMethod;
		if (chatComponentMethod == null) return null;

		try {

			// convert the text through the resolved chat method
			chatBaseComponent = chatComponentMethod.invoke(String.valueOf(message));
		} catch (Throwable ex) {

			chatBaseComponent = null;
			if (ex instanceof InvocationTargetException) {
				((InvocationTargetException) ex).getTargetException().printStackTrace();
			} else {
				ex.printStackTrace();
			}
		}

		// return everything to the caller
		return chatBaseComponent;
	}

	private static String decode(String segment) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 110;
					break;
				case 4:
					key = 89;
					break;
				case 5:
					key = 127;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] ^= key;
		} while (++i < chars.length);
		return new String(chars).intern();
	}

	static {

		// decode the lookup strings
		String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '!';
		int index = -1;
		boolean lastPart = false;
		while (true) {
			index++;
			decoded[count++] = decode(data.substring(index, index + segmentLength));
			index += segmentLength;
			if (index < dataLength) {
				segmentLength = data.charAt(index);
			} else if (lastPart) {
				break;
			} else {
				// continue with the second encoded block
				lastPart = true;
				data = "";
				dataLength = data.length();
				segmentLength = '\u0012';
				index = -1;
			}
		}
		lookupStrings = decoded;

		// server version used in obc class names
		serverVersion = ServerVersion.getServerVersion();

		MethodHandle craftPlayerHandle = null;

		try {
			Class<?> craftPlayerClass = getOBCClass(lookupStrings[10]);
			Class<?>[] noParams = new Class<?>[0];
			Method playerGetHandleMethod = craftPlayerClass.getMethod(ReflectionRemapper.remapMethod(lookupStrings[7], craftPlayerClass, noParams), noParams);

			craftPlayerHandle = MethodHandles.lookup().unreflect(playerGetHandleMethod);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		craftPlayerGetHandle = craftPlayerHandle;

		emptyNames = new String[0];
		fallbackNames = new String[] {lookupStrings[1], lookupStrings[6]};

		// convert & get: chatComponentMethod
		MethodHandle chatHandle = null;
		Class<?> nms;
		try {
			getNMSClass(lookupStrings[9]);
			nms = getNMSClass(lookupStrings[0]);
			Class<?>[] params = {String.class};
			Method chatMethod = nms.getDeclaredMethod(ReflectionRemapper.remapMethod("", nms, params), params);
			chatHandle = MethodHandles.lookup().unreflect(chatMethod);
		} catch (Throwable ex) {
			// losing this method is not fatal so keep no method
		}
		chatComponentMethod = chatHandle;
	}
}
