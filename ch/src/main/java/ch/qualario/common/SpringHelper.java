package ch.qualario.common;

import java.util.Locale;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Static access to the running Spring context; it must be declared as a bean of that context.
 */
public class SpringHelper implements ApplicationContextAware {

	/**
	 * Stays null until Spring calls setApplicationContext, so getBean and getMessage throw
	 * NullPointerException before then.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static <T> T getBean(Class<T> type) {
		return applicationContext.getBean(type);
	}

	/**
	 * Returns the text of a message code from the context's message source; an unknown code is
	 * returned as it is.
	 */
	public static String getMessage(String code) {
		// The locale is always French, whatever the user's locale.
		return applicationContext.getMessage(code, null, code, Locale.FRENCH);
	}
}
