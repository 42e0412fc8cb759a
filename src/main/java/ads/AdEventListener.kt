package ads

/** Marks a host of the app's ads; the ad managers report to it through MainActivity's own methods. */
interface AdEventListener
