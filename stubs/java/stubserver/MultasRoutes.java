package stubserver;

/** Fines: Multa/... REST routes of the stand-in. */
class MultasRoutes {

    MultasRoutes(DerStubServer server) {
    }
}
