package unnamed

/** A flag that a listener keeps between calls */
class BoolRef { var value = false }

/** A number handed to a listener by reference */
class FloatRef { var value = 0f }

/** A fixed number of ints (MainActivity's lockHelper) */
class IntBuffer(val size: Int)
