package mad.rr.forceclose;

import android.app.Service;

/** The uncaught-exception handler of the edited-order upload service (see {@link ExceptionHandler}). */
public class ServiceExceptionHandlerEdit extends ExceptionHandler {

	public ServiceExceptionHandlerEdit(Service service) {
		super(service);
	}
}
