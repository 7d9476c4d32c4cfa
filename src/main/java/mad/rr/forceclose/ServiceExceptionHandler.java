package mad.rr.forceclose;

import android.app.Service;

/** The uncaught-exception handler of the order upload service (see {@link ExceptionHandler}). */
public class ServiceExceptionHandler extends ExceptionHandler {

	public ServiceExceptionHandler(Service service) {
		super(service);
	}
}
