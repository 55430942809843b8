package payment

import qqopenapi.OpenApiListener

/**
 * A screen that hears the QQ wallet's answers.
 */
interface PaymentResultListener : OpenApiListener
