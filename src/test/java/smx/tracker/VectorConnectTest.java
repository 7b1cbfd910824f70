package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class VectorConnectTest extends VectorStandIn {

    @Test
    void userNameSetsThePrivileges() throws Exception {
        for (String user : new String[] {"user", "admin", "factory"}) {
            Tracker t = connected(user);
            assertTrue(t.connected());
            assertEquals(List.of(true, !user.equals("user"), user.equals("factory")),
                List.of(t.standardPrivilege(), t.adminPrivilege(), t.factoryPrivilege()), user);
            t.disconnect();
            assertFalse(t.connected());
        }
        assertThrows(ConnectFailedException.class, () -> connected("guest"));
    }

    @Test
    void factoryDisconnectThenFactoryConnect() throws Exception {
        Tracker t = connected("factory");
        t.factoryDisconnect();
        assertFalse(t.connected());
        t.factoryConnect("127.0.0.1", "factory", "");
        assertTrue(t.connected());
        assertTrue(t.motorsOn());
        t.disconnect();
        assertThrows(PermissionException.class, tracker::factoryDisconnect);
    }
}
