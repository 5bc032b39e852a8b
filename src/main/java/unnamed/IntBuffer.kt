package unnamed

/** A fixed number of ints (MainActivity's lockHelper) */
class IntBuffer(val size: Int)
