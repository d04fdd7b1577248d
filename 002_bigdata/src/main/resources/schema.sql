CREATE TABLE IF NOT EXISTS `day` (
    `did` VARCHAR(64) NOT NULL PRIMARY KEY,
    `firstMileage` DOUBLE,
    `lastMileage` DOUBLE,
    `mileage` DOUBLE,
    `totalMileage` DOUBLE,
    `firstCharge` INT,
    `lastCharge` INT,
    `charge` INT,
    `chargeList` TEXT,
    `chargeTime` INT,
    `alarm` INT,
    `journeyList` TEXT,
    `runTime` INT,
    `energy` DOUBLE,
    `electricQuantity` DOUBLE,
    `averageSpeed` DOUBLE,
    `updateTime` DATETIME
);

CREATE TABLE IF NOT EXISTS `statistics` (
    `did` VARCHAR(64) NOT NULL PRIMARY KEY,
    `alarm` BIGINT,
    `averageElectricQuantity` DOUBLE,
    `averageEnergy` DOUBLE,
    `averageMileage` DOUBLE,
    `averageSpeed` DOUBLE,
    `charge` BIGINT,
    `chargeTime` BIGINT,
    `electricQuantity` DOUBLE,
    `energy` DOUBLE,
    `mileage` DOUBLE,
    `runDays` BIGINT,
    `runTime` BIGINT,
    `stopDays` BIGINT,
    `totalMileage` DOUBLE
);
